/*
 * Binds an inspection checklist to an expandable list: each group is a section, and each child row
 * is a ChildDTO whose checkbox, defect fields, note, photos and PDF link are edited in place.
 * getChildView builds a new row on every call and wires listeners that write straight into that
 * row's model, then call notifyDataSetChanged so the list redraws from the models. One focused
 * row, set by focusItem and cleared by most actions on that row, is tinted blue. The camera button
 * hands off to the host activity through the selection listener and startActivityForResult, and
 * mPicFilePath holds any output file path. Picking a defect goes through a searchable dialog
 * backed by DBHelper, and a PDF link downloads on a background task and then opens a viewer.
 */
package net.milavio.pqms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.FileDownloader;
import net.milavio.common.MsgManager;
import net.milavio.common.photo;
import net.milavio.pqms.audit.R;
import net.milavio.pqms.popdlg.DefectAdapter;

public class InspactionAdapter extends BaseExpandableListAdapter {
	public static final int GROUPID = 1000;
	public static final int CHILDID = GROUPID + 1000;

	public EditText seletedEt = null;
	/**
	 * Set through setOnSelectedChildNumber and told which row the camera was opened for just
	 * before the capture intent starts, so the host activity can attach the photo it gets back to
	 * that row.
	 */
	private onSelectedChildNumber selectedNum = null;
	/**
	 * Stored by reference, not copied, so reFresh and every model edit act on the caller's own
	 * lists.
	 */
	private ArrayList<GroupDTO> groups;
	private ArrayList<ArrayList<ChildDTO>> children;
	private LayoutInflater inflater;
	private Context context;
	private Activity act;
	/**
	 * Becomes true when the completion button on the final row is pressed; nothing in this class
	 * sets it back to false.
	 */
	private boolean isComplete = false;
	/**
	 * A focus position of -1 means no row is focused; both positions must match a row for it to be
	 * tinted blue.
	 */
	private int focusGroupPosition = -1;
	private int focusChildPosition = -1;
	EditText seletedTbx = null;
	private LinearLayout note = null;
	private boolean isGalaxyTab = false;

	/**
	 * Absolute path of the last file made by getNewPixFile; it is left unchanged when creating a
	 * file fails.
	 */
	private String mPicFilePath = "";

	// Popup
	private DefectAdapter mDefectAdapter;
	AlertDialog.Builder mAlertBuilder;
	/**
	 * Category and issue IDs used to filter the defect lists in the popup, so issue and problem
	 * choices follow the row's chosen category and issue.
	 */
	private String mNG_IC = "";
	private String mNG_IS = "";

	public static LinearLayout liDynamicImage;
	/**
	 * Two thumbnail slots, so a row shows at most two defect photos; the camera button refuses a
	 * third.
	 */
	private static final int[] imageViewID = { R.id.img_view_1,
			R.id.img_view_2, };

	interface onSelectedChildNumber {
		void onSelectedChildNumber(int groupItem, int childItem);
	}

	public void setOnSelectedChildNumber(onSelectedChildNumber listener) {
		this.selectedNum = listener;
	}

	/**
	 * The context is later cast to Activity in the checkbox handler, so it must be an Activity.
	 */
	public InspactionAdapter(Context context, Activity act,
			ArrayList<GroupDTO> groups,
			ArrayList<ArrayList<ChildDTO>> children, boolean isGalaxyTab) {

		this.groups = groups;
		this.children = children;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.act = act;
		this.isGalaxyTab = isGalaxyTab;
		mNG_IC = "";
		mNG_IS = "";

		Log.e("DEV_A", "[isGalaxyTab] : " + isGalaxyTab);
	}

	public boolean getIsComplete() {
		return this.isComplete;
	}

	/**
	 * Marks one row as focused and redraws; getChildView then gives that row a blue tint, ahead of
	 * the red one for required rows.
	 */
	public void focusItem(int groupPosition, int childPosition) {
		this.focusGroupPosition = groupPosition;
		this.focusChildPosition = childPosition;
		this.notifyDataSetChanged();
	}

	public String getmPicFilePath() {
		return this.mPicFilePath;
	}

	public ArrayList<ArrayList<ChildDTO>> getAllList() {
		return children;
	}

	/**
	 * Empties the caller's own group and child lists, since they are shared, then redraws an empty
	 * list.
	 */
	public void reFresh() {
		groups.clear();
		children.clear();
		this.notifyDataSetChanged();

	}

	public void reFresh2() {
		this.notifyDataSetChanged();
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public ChildDTO getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * Child IDs come from the model's own id, which is why hasStableIds can return true.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition).getId();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;

		final ChildDTO model = getChild(groupPosition, childPosition);
		// The last child of the last group is drawn as a completion row with a button instead of a
		// checklist row.
		if (groupPosition == getGroupCount() - 1 // 그룹의 최종 그룹
				&& childPosition == getChildrenCount(groupPosition) - 1 // 자식 마지막
				) {

			if (isGalaxyTab) {
				view = inflater.inflate(R.layout.child_row2, null);
			} else {
				view = inflater.inflate(R.layout.child_row2_other, null);
			}

			TextView textview = (TextView)view.findViewById(R.id.itemList);
			final Button complete = (Button)view.findViewById(R.id.complete);
			textview.setText(model.getItemName());
			complete.setEnabled(!this.isComplete);
			// Pressing complete sets isComplete and disables the button; later redraws keep it
			// disabled because the button state is read from isComplete.
			complete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isComplete = true;
					complete.setEnabled(!isComplete);
					notifyDataSetChanged();
				}
			});
		} else {

			// 일반 프레임
			if (isGalaxyTab) {
				view = inflater.inflate(R.layout.child_row, null);
			} else {
				view = inflater.inflate(R.layout.child_row_other, null);
			}

			if (model != null) {

				// 체크리스트 항목들
				final CheckBox cbHI = (CheckBox) view.findViewById(R.id.imageHotItemLink);
				final LinearLayout layout = (LinearLayout)view.findViewById(R.id.field_pdf_file);
				final CheckBox cb = (CheckBox) view.findViewById(R.id.inspectionCheck);
				final TextView childItem = (TextView)view.findViewById(R.id.itemList);
				final View splitView = view.findViewById(R.id.splitBar);
				final LinearLayout childCheckField = (LinearLayout)view.findViewById(R.id.field_checklist);
				final TextView childCheck	= (TextView)view.findViewById(R.id.checkList);
				final LinearLayout liExpandedDefectView  = (LinearLayout)view.findViewById(R.id.expandedDefectView);
				final LinearLayout defectTop = (LinearLayout)liExpandedDefectView.findViewById(R.id.defect_top);
				final EditText etComboInpectionCode = (EditText)defectTop.findViewById(R.id.etComboInspectionCode);
				final EditText etComboIssue = (EditText) defectTop.findViewById(R.id.etComboIssue);
				final EditText etComboProblem = (EditText) defectTop.findViewById(R.id.etComboProblem);
				final EditText etComboLocation = (EditText) defectTop.findViewById(R.id.etComboLocation);

				// 결함 기입
				final LinearLayout defectBottom = (LinearLayout)liExpandedDefectView.findViewById(R.id.defect_bottom);
				final EditText etNote = (EditText) defectBottom.findViewById(R.id.etNote);

				// 결함 이미지
				final LinearLayout layoutPhoto = (LinearLayout) liExpandedDefectView.findViewById(R.id.photo);
				final Button btnCamera = (Button) layoutPhoto.findViewById(R.id.btnCamera);
				final Button btnDelete = (Button) layoutPhoto.findViewById(R.id.btnDelete);

				final View parentview = view;
				etNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});

				childItem.setText(model.getItemName());
				childCheck.setText(model.getCheckText());
				// The checked state is set before the change listener is attached below, so
				// filling in the row does not fire chHandler.
				cb.setChecked(model.isCheckboxSelected());
				cbHI.setChecked(true);

				etComboInpectionCode.setText(model.getCategoryName());
				etComboIssue.setText(model.getIssueName());
				etComboProblem.setText(model.getProblemName());
				etComboLocation.setText(model.getLocationName());
				// The note is filled in before the TextWatcher is added, so the initial text is
				// not written back into the model.
				etNote.setText(model.getNote());

				etNote.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						model.setNote(s.toString());
						if (groupPosition == focusGroupPosition
								&& childPosition == focusChildPosition) {
							if (model.getReqYN()) {
								parentview.setBackgroundColor(0x55FF0000);
							} else {
								parentview.setBackgroundColor(0x00FF0000);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// searchType 1 to 4 tells createPopup which defect list to query: the inspection
				// code, issue, problem and location boxes in that order.
				final String sect = groups.get(groupPosition).getSect();
				createPopup(etComboInpectionCode, 1, model, sect, groupPosition, childPosition);
				createPopup(etComboIssue, 2, model, sect, groupPosition, childPosition);
				createPopup(etComboProblem, 3, model, sect, groupPosition, childPosition);
				createPopup(etComboLocation, 4, model, sect, groupPosition, childPosition);

				CompoundButton.OnCheckedChangeListener chHandler = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
						// Taking focus off whatever view holds it first keeps an EditText from
						// holding its focus through the redraw that follows.
						View current = ((Activity) context).getCurrentFocus();
						if (current != null) {
							current.clearFocus();
						}

						model.setCheckboxSelected(isChecked);

						if (!isChecked) {
							// Unchecking the focused row also drops the focus, so its blue tint
							// goes away.
							if (focusChildPosition == childPosition
								&& focusGroupPosition == groupPosition) {
								focusChildPosition = -1;
								focusGroupPosition = -1;
							}

						}

						// For rows with getfoldYN, the checkbox also expands or collapses the
						// defect area: checking sets fold, and unchecking wipes every defect field
						// and the note.
						if (model.getfoldYN()) {

							model.setFold(isChecked);
							if (!isChecked) {

								model.setCategory("", "");
								model.setIssue("", "");
								model.setLocation("", "");
								model.setProblem("", "");
								model.setNote("");
	
									// Photo files are deleted from storage before the list is set
									// to null, so unchecking removes both the references and the
									// files on disk.
									if (model.getPhotoCount() > 0) {
										ArrayList<photo> photos = model.getDefectPhotoList();
										for (int i = 0; i < photos.size(); i++) {
											File file = new File(photos.get(i).photoUri);
											if (file.exists()) {
												Log.i("DEV_B", "file delete");
												file.delete();
											}
										}
										model.setDefectPhotoList(null);
									}

									
								}
							// The redraw is what actually shows or hides the defect area, since
							// visibility is computed from isFold in getChildView.
							InspactionAdapter.this.notifyDataSetChanged();
						}


					}
				};

				Log.i("[Inspection Adapter]", "Check Text : " + model.getDefectType());
				// Defect type 1 hides both the combo boxes and the note, 2 hides only the note, 3
				// hides only the combos, and any other value, 0 included, shows both.
				switch (model.getDefectType()) {
				case 1:
					defectTop.setVisibility(View.GONE);
					defectBottom.setVisibility(View.GONE);
					break;
				case 2:
					defectBottom.setVisibility(View.GONE);
					break;
				case 3:
					defectTop.setVisibility(View.GONE);
					break;
				default: // 콤보, 텍스트
					break;
				}

				if (model.getPhotoYN()) {
					// Thumbnails and photo buttons are wired only when the row can fold or is
					// already folded; otherwise the buttons keep no click handlers.
					if (model.getfoldYN() || model.isFold()) {
						for (int i = 0; i < imageViewID.length; i++) {
							final int index = i;
							ImageView imgview = (ImageView) layoutPhoto.findViewById(imageViewID[i]);
							// A slot shows a photo only when the list exists, holds more than i
							// photos and entry i is not null; for example, with one photo slot 0
							// shows it and slot 1 is cleared.
							if (model.getDefectPhotoList() != null 
								&& model.getPhotoCount() > i 
								&& model.getDefectPhotoList().get(i) != null) {
								
								// 썸네일 표기
								imgview.setImageBitmap(model.getDefectPhotoList().get(i).bitmap);
								imgview.setBackgroundColor(Color.BLUE);

								if (model.getDefectPhotoList().get(index).isSeleted) {
									imgview.setBackgroundColor(Color.BLUE);
								} else {
									imgview.setBackgroundColor(Color.BLACK);
								}

								// Tapping a thumbnail toggles that photo's selection flag and
								// recolours its border, blue for selected and black otherwise;
								// btnDelete reads these flags.
								imgview.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										model.getDefectPhotoList().get(index).isSeleted = !model
												.getDefectPhotoList().get(index).isSeleted;
										if (model.getDefectPhotoList().get(index).isSeleted) {
											imgview.setBackgroundColor(Color.BLUE);
										} else {
											imgview.setBackgroundColor(Color.BLACK);
										}
									}
								});
							} else {
								imgview.setImageBitmap(null);
								imgview.setBackgroundColor(0x00FFFFFF);
							}
						}

						btnCamera.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opening the camera drops this row's focus, as picking a defect
								// from the popup does.
								if (focusGroupPosition == groupPosition
										&& focusChildPosition == childPosition) {
									focusChildPosition = -1;
									focusGroupPosition = -1;
								}
		
								// With two photos already attached, a dialog is shown instead and
								// the camera is not started, matching the two thumbnail slots.
								if(model.getPhotoCount() >= 2) {
									  MsgManager.showDialog(act, "Northwind Inspection", "You no longer have a subscription to this Inspeact Item.", null);
								} else {
									// The listener is told the row before the camera starts so the
									// result can be matched to this row.
									if (selectedNum != null) {
										selectedNum.onSelectedChildNumber(groupPosition,
											childPosition);
									}
	
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

									// On these device models the camera writes the picture to a file given here
									String deviceModel = DeviceUtils.getDeviceInfo(1010);
									Log.i("devc", "pic output2.3.3.3 -- deviceModel: " + deviceModel);
									if ( deviceModel.equals("BP30") // TC56:BP30
											|| deviceModel.equals("XT2") // TC70:XT2
											|| deviceModel.equals("XT30") // TC75:XT30
											|| deviceModel.equals("TC57") // TC57
											|| deviceModel.equals("TC26") // TC26
											|| deviceModel.equals("TC27") // TC27
											|| deviceModel.equals("PM80")// PM80
											|| deviceModel.equals("CipherLab RS30")){ // CipherLab RS30
										
										// If getNewPixFile returns null the intent goes out
										// without an output file, and mPicFilePath keeps its
										// previous value.
										File photoFile = getNewPixFile();
										if (photoFile != null) {
											try {
												intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
												Log.i("devc", "pic putExtra");
											} catch (Exception ex) {
												Log.i("devc", "pic putExtra -- error: " + ex.getMessage());
											}
										}
									}
	
									// Request code 0 is what the host activity receives in its
									// result callback for this capture.
									act.startActivityForResult(intent, 0);
								}
							}
							
						});

						btnDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// A first pass checks whether any photo is selected, so the yes/no
								// question only appears when there is something to delete.
								boolean isSeleted = false;
								for (int i = model.getPhotoCount() - 1; i >= 0; i--) {
									if (model.getDefectPhotoList().get(i).isSeleted) {
										isSeleted = true;
										break;
									}
								}

								if (isSeleted) {
									MsgManager.showDialogYesNo(context, context
											.getString(R.string.msg_image_delete_question),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Removing from the highest index down keeps the
													// indexes still to be visited valid; with photos 0
													// and 1 both selected, 1 is removed and then 0.
													for (int i = model.getPhotoCount() - 1; i >= 0; i--) {
														if (model.getDefectPhotoList().get(i).isSeleted) {
															model.removeDefectPhoto(i);
														}
													}
													notifyDataSetChanged();
												}
											}, null);
								}

							}
						});

					}
				} else {
					layoutPhoto.setVisibility(View.GONE);
				}

				// Cases fall through: view type 1 hides the split bar and checklist text and then
				// takes type 2's checkbox setup, and type 4 bolds the name and then takes type 3's
				// hiding, checkbox included.
				switch (model.getViewType()) {
				case 1:
					splitView.setVisibility(View.GONE);
					childCheckField.setVisibility(View.GONE);
				case 2:
					// Defect type above 1 picks the selector_checkbox_w drawable, otherwise
					// selector_checkbox.
					if (model.getDefectType() > 1) {
						cb.setButtonDrawable(R.drawable.selector_checkbox_w);
					} else {
						cb.setButtonDrawable(R.drawable.selector_checkbox);
					}

					cb.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							v.playSoundEffect(SoundEffectConstants.CLICK);
						}
					});
					// Only view types 1 and 2 attach chHandler, so on other types the checkbox
					// does not change the model.
					cb.setOnCheckedChangeListener(chHandler);
					break;
				case 4:
					// For example, an item named Door becomes "   < Door >" in bold, drawn as a
					// header-like row.
					SpannableString spanString = new SpannableString("   < " + childItem.getText().toString() + " >");
					spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
					childItem.setText(spanString);
				case 3:
					splitView.setVisibility(View.GONE);
					childCheckField.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					break;
				default:
					break;
				}

				Log.i("--devc--", "pdfFile: http://pdi.vendor.example/pdf/" + model.getPdfFile());
                cbHI.setButtonDrawable(R.drawable.btn_hot_item_link);
                // Rows with a PDF file name open it on click through DownloadFile, passing the
                // full URL and the bare name; rows without one hide the link.
                if(!model.getPdfFile().isEmpty() && !model.getPdfFile().equals("") ){
                    cbHI.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            new DownloadFile().execute("http://pdi.vendor.example/pdf/" + model.getPdfFile(), model.getPdfFile());
                        }
                    });
                }
                else{
                    cbHI.setVisibility(View.GONE);
                }

				// The defect area is hidden when the row is not folded, and also when it takes no
				// photos and has defect type 0, since such a row has nothing else to show.
				if (!(model.isFold()) || (!model.getPhotoYN() && model.getDefectType() == 0)) {
					liExpandedDefectView.setVisibility(View.GONE);
				}

                Log.i("CHILD", String.format("%d,%d REQ : %s",
                groupPosition,
                childPosition,
					model.getReqYN() ? "Y" : "N"));

				// Focus wins over the required tint: a focused row is blue even when it is
				// required and folded, which would otherwise be red.
				if (focusChildPosition == childPosition
					&& focusGroupPosition == groupPosition) {
					view.setBackgroundColor(0x550000FF);
				} else if (model.getReqYN() && model.isFold()) {
					view.setBackgroundColor(0x55FF0000);
				} else {
					view.setBackgroundColor(0x00FFFFFF);
				}
			}
		}
		return view;
	}

	// photo 촬영시 photo 파일을 생성하기 위해 임시로 그냥(snap shot기능 없이) 파일을 생성
	private File getNewPixFile() {
		File photoFile = null;
		try {
			String state = Environment.getExternalStorageState();
			String name = "JP_";
			File dir = null;
			String root = null;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				root = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
				dir = new File(root);
				if (dir != null) {
					// mkdirs returns false when the directory already exists, so exists() is also
					// checked before reporting a failure.
					if (dir.mkdirs() || dir.exists()) {
					} else {
						Log.d("Camera Dir", "Failed to create directory");
					}
				}
			} else {
				Log.v("devc", "External storage is not mounted READ/WRITE.");
			}
			photoFile = File.createTempFile(name, ".jpg", dir);
			mPicFilePath = photoFile.getAbsolutePath();
			Log.i("devc", "pic file mPicFilePath:" + mPicFilePath);
		} catch (Exception ex) {
			Log.i("devc", "Error pix file: " + ex.getMessage());
		}
		return photoFile;
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public String getGroup(int groupPosition) {
		return groups.get(groupPosition).getName();
	}

	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Group IDs are just positions, stable only while the group list is not reordered.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows, unlike child rows, reuse convertView and only reset the name text.
		View view = convertView;

		String group = getGroup(groupPosition);
		if (view == null) {
			if (isGalaxyTab) {
				view = inflater.inflate(R.layout.group_row, null);
			} else {
				view = inflater.inflate(R.layout.group_row_other, null);
			}
		}
		TextView tv = (TextView) view.findViewById(R.id.groupName);
		tv.setText(group);

		return view;

	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public String[] getInspectCategory() {
		return mInspectionCategory;
	}

	private String[] mInspectionCategory;

	/**
	 * Attaches a click handler that opens a searchable list dialog for one defect field of this
	 * row; the dialog and its adapter are shared fields, replaced each time a popup opens.
	 */
	private void createPopup(EditText et, final int searchType, final ChildDTO model,
			final String sect, final int groupPosition,
			final int childPosition) {
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 현재 선택된 Defect Text Box 응 체크
				InspactionAdapter.this.seletedTbx = (EditText) v;
				// issues and problems follow this row's own category and issue
				mNG_IC = model.getCategoryID();
				mNG_IS = model.getIssueID();

				// layout inflator
				View customView = act.getLayoutInflater().inflate(R.layout.alert_custom_view, null);

				EditText etSearchText = (EditText) customView.findViewById(R.id.etSearchText);
				etSearchText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Every edit of the search text queries the database again and swaps the
						// data in the adapter the dialog already shows.
						mDefectAdapter.setData(DBHelper.getDefectList(searchType, s.toString(), context, sect, mNG_IC, mNG_IS));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// create Builder
				mAlertBuilder = new AlertDialog.Builder(act);

				// create Adapter
				mDefectAdapter = new DefectAdapter(DBHelper.getDefectList(searchType, "", context, sect, mNG_IC, mNG_IS), context);
				mAlertBuilder.setAdapter(mDefectAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (groupPosition == focusGroupPosition
								&& childPosition == focusChildPosition) {
							focusChildPosition = -1;
							focusGroupPosition = -1;
						}

						// The chosen code and name go into the model field picked by searchType;
						// choosing a category or issue also updates the filter for the issue and
						// problem popups that follow.
						model.setDefct(mDefectAdapter.getItem(item).get("DEFECT_CD"),
								mDefectAdapter.getItem(item).get("DEFECT_NM"),
								searchType);

						if (searchType == 1) {
							mNG_IC = mDefectAdapter.getItem(item).get("DEFECT_CD");
						} else if (searchType == 2) {
							mNG_IS = mDefectAdapter.getItem(item).get("DEFECT_CD");
						}

						dialog.dismiss();
						onKeyboardHide();
						seletedTbx = null;
						// The redraw shows the new value in the EditText, since boxes are filled
						// from the model in getChildView.
						InspactionAdapter.this.notifyDataSetChanged();
					}
				});

				// setup Title
				mAlertBuilder.setTitle("Please choose one of the following options...");
				mAlertBuilder.setView(customView);
				mAlertBuilder.create();
				mAlertBuilder.show();
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////
	// DownloadFile
	// ////////////////////////////////////////////////////////////////////////
	private class DownloadFile extends AsyncTask<String, Void, Void> {
		ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.msg_download),
				context.getString(R.string.msg_pdf_download), true);

		@Override
		protected Void doInBackground(String... strings) {
			String fileUrl = strings[0]; // -> pdf download url
			String fileName = strings[1]; // -> pdf file name -> ex) frameUL.pdf
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory, context.getString(R.string.msg_pdf_folder));
			// mkdir creates only the last folder level; if that fails, the download later fails
			// and reports through the general catch.
			folder.mkdir();

			File pdfFile = new File(folder, fileName);
			try {
				String folderPath = folder.getCanonicalPath() + File.separator;
				// The name is resolved to a canonical path and must stay inside the PDF folder; a
				// name such as ../x.pdf resolves outside it and is rejected with the
				// download-failed toast.
				if (!pdfFile.getCanonicalPath().startsWith(folderPath)) {
					throw new IOException("Invalid pdf file name: " + fileName);
				}
				Log.i("--devc--", "DownloadFile.doInBackground: " + pdfFile.toString());
				FileDownloader.downloadFile(fileUrl, pdfFile);
				Log.i("--devc--", "End DownloadFile.doInBackground");

				Uri path = Uri.fromFile(pdfFile);
				Log.i("---devc---", "pdf path:" + path.toString());

				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(path, "application/pdf");
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The progress dialog is dismissed on every path, whether a viewer opens, none is
				// found, or the download fails.
				try {
					act.startActivity(viewIntent);
					progress.dismiss();
				} catch (ActivityNotFoundException e) {
					progress.dismiss();
					showToast("No Application available to view PDF");
				}
			} catch (Exception e) {
				progress.dismiss();
				Log.e("--devc--", "End DownloadFile.doInBackground Error: " + e.getMessage());
				showToast("PDF download failed");
			}
			return null;
		}

		// a toast is shown from the screen's thread
		private void showToast(final String text) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// Manipulation Keyboard For TextView
	private void onKeyboardHide() {
		act.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);
	}
}
