/*
 * Runs a vehicle inspection screen. A VIN is typed, entered with the keyboard or read from a
 * paired Bluetooth scanner, and goes to checkSaveSheet. That method looks up the model on the
 * server in an AsyncTask, or in the local database when offline, and opens a chooser dialog when
 * the match is not unique. The chosen model record sets the sheet code, and createCheckSheet then
 * builds an expandable check sheet from DBHelper groups and children. The retail/fleet radio
 * buttons rebuild the sheet with another sheet code, and camera results attach renamed photo files
 * to the selected child. Save validates the sheet, writes master, detail and photo rows in one
 * local transaction, uploads them, and on a success reply marks them as uploaded. On a
 * configuration change, onRetainNonConfigurationInstance packs the sheet, adapters, scanner
 * service and timing state into a map that onCreate unpacks.
 */
package net.milavio.pqms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mypidion.BI300SDK.BI300Service;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.HttpData;
import net.milavio.common.HttpRequest;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MobizUtils;
import net.milavio.common.MsgManager;
import net.milavio.common.photo;
import net.milavio.pqms.audit.R;
import net.milavio.pqms.popdlg.GridAdapter;
import net.milavio.pqms.popdlg.SelectModelDialog;

/**
 * One instance listens to the radio buttons and buttons, to child selection in the adapter, to
 * model picks from both SelectModelDialog and the AlertDialog list, and to location updates. All
 * screen state therefore lives in the fields below and is shared by those callbacks.
 */
public class MainActivity extends Activity implements View.OnClickListener, InspactionAdapter.onSelectedChildNumber, SelectModelDialog.onSelectModel, DialogInterface.OnClickListener, LocationListener {

	Context mContext;
	ExpandableListView lv;
	InspactionAdapter adapter;
	RadioButton rbRetail = null;
	RadioButton rbFleet = null;
	Button btnSave;
	Button btnInit;
	Button btnLogout;
	EditText etVinNo;
	EditText etInspectionDate;
	EditText etModelName;
	EditText etNote;
	CheckBox cbRepair;
	EditText etMileage;
	LinearLayout fieldMileage;
	/**
	 * Source of USER_NM, USER_CD, WORK_PORT and the BARCODE_KEYSTROKE flag, each read at the
	 * moment it is used.
	 */
	MobizPrefUtils prefs;

	/**
	 * Set true only when createCheckSheet loaded at least one group. It gates Save, the
	 * confirmation prompts for Init, Logout and a new VIN, and photo deletion.
	 */
	boolean isDrawCheckSheet = false;
	/**
	 * Mirrors the chosen radio button, so a click on the button that is already chosen does not
	 * rebuild the sheet.
	 */
	boolean isRetail = true;
	/**
	 * FREE_TEXT of the loaded model; createCheckSheet appends it as an extra child to the last
	 * group.
	 */
	String strModeltext = "";
	/**
	 * Group and child of the last selected item, reported by the adapter callback; the camera
	 * result attaches its photo there. Both are -1 until something is selected.
	 */
	int selectedGroupnum = -1;
	int selectedChildnum = -1;


	/**
	 * Parallel to groups: entry i holds the children of group i.
	 */
	ArrayList<ArrayList<ChildDTO>> childList;
	String mYear = "";
	String mModelId = "";
	String mBodyNo = "";
	/**
	 * Company and sheet codes are kept Base64-encoded, as the server lookup stores them. They are
	 * compared against encoded literals and decoded only when written into save rows.
	 */
	String mCompCD = "";
	String mSheetCD = "";
	/**
	 * startWork is stamped when a sheet is built and endWork when Save validates. Both are epoch
	 * milliseconds, and initInputField resets them to 0.
	 */
	long startWork = 0;
	long endWork = 0;
	/**
	 * Static, but overwritten from the "Type" extra of each launching intent; "A" turns on
	 * location capture.
	 */
	private static String WORK_TYPE = "";

	private BluetoothAdapter mBtAdapter;

	/**
	 * Carried across configuration changes in the retained map, so a rotation reuses the open
	 * scanner connection and only swaps its handler.
	 */
	public BI300Service mBI300Service = null;
	public boolean isCS3070Scanner = false;

	/**
	 * Message codes delivered by the scanner service to mHandler; only MESSAGE_READ leads to an
	 * action.
	 */
	public final static int MESSAGE_STATE_CHANGE = 1;
	public final static int MESSAGE_READ = 2;
	public final static int MESSAGE_WRITE = 3;
	public final static int MESSAGE_DEVICE_NAME = 4;
	public final static int MESSAGE_TOAST = 5;

	private GridAdapter modelAdapter = null;
	private AlertDialog.Builder builder = null;
	/**
	 * First four VIN characters used as the model filter of the chooser dialog; empty lists all
	 * models.
	 */
	private String vinModel = "";
	/**
	 * Search text of the chooser dialog, retained so that a rebuilt dialog shows the same filter.
	 */
	private String searchText = "";
	/**
	 * True while the chooser dialog is pending; onCreate reopens the dialog when a restored map
	 * has it set.
	 */
	private boolean isModelSearch = false;
	private boolean isSupervisorInpector = false;
	private boolean isGalaxyTab = false;
	private boolean isBP30 = false;

	/**
	 * Server clock as a 14-character yyyyMMddHHmmss string, or empty. It is filled by the network
	 * model lookup and consumed, then cleared, by makeUpLoadData.
	 */
	String serverTime = "";

	/**
	 * dateFmtHHMM compares local and server clocks to the minute, dateFmtFull parses the server
	 * string, and dateFmt yields the work day.
	 */
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat dateFmtHHMM = new SimpleDateFormat("yyyyMMddHHmm");
	SimpleDateFormat dateFmtFull = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Created by connectBluetooth for scanner messages, or lazily by closeAlert when no scanner
	 * handler exists.
	 */
	private Handler mHandler = null;

	private LocationManager mLocationManager;
	private Location mLocation;
	private static final int gpsMinTime = -1;
	private static final int gpsMinDistance = -1;

	/**
	 * PIO_YN of the loaded model, passed to both DBHelper sheet queries to filter groups and
	 * children.
	 */
	private String mPioYn = "";

	/**
	 * Picks the layout from the device model, binds views and listeners, then either restores from
	 * the retained map or opens the local database and starts Bluetooth. Work type "A" with GPS
	 * enabled also starts location updates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1010: device model
		String deviceModel = DeviceUtils.getDeviceInfo(1010);
		Log.e("GSSHIN", deviceModel);

		// The model string sets flags. Two tablet models set isGalaxyTab, which selects
		// activity_main and is passed to the adapter. The listed handheld models set isBP30, which
		// skips all Bluetooth scanner setup. Any other model sets neither flag.
		if(deviceModel.equals("GT-P3113")) {
			isGalaxyTab = true;
		}else if(deviceModel.equals("SM-T210R")) {
			isGalaxyTab = true;
		}else if(deviceModel.equals("BP30") || deviceModel.equals("XT2") || deviceModel.equals("XT30") || deviceModel.equals("TC57") || deviceModel.equals("TC26") || deviceModel.equals("TC27") || deviceModel.equals("PM80") || deviceModel.equals("CipherLab RS30")) {
			isBP30 = true;
		}

		if(isGalaxyTab) {
			setContentView(R.layout.activity_main);
		}else {
			setContentView(R.layout.activity_main_other);
		}

		Log.i("onCreate", "" + mModelId);
		// Null on a fresh start; after a configuration change it is the map built by
		// onRetainNonConfigurationInstance.
		Object obj = getLastNonConfigurationInstance();
		mContext = this;
		prefs = new MobizPrefUtils(mContext);
		lv = (ExpandableListView) findViewById(R.id.expandableListView1);
		etVinNo = (EditText) findViewById(R.id.etVinNo);
		etInspectionDate = (EditText) findViewById(R.id.etInspectionDate);
		etInspectionDate.setText(MobizUtils.getToday());
		etModelName = (EditText) findViewById(R.id.etModelName);
		etNote = (EditText) findViewById(R.id.etNote);
		EditText etInspector = (EditText) findViewById(R.id.etInspector);
		etInspector.setText(prefs.getString("USER_NM", ""));
		rbRetail = (RadioButton) findViewById(R.id.rb_retail);
		rbFleet = (RadioButton) findViewById(R.id.rb_fleet);
		rbRetail.setOnClickListener(this);
		rbFleet.setOnClickListener(this);

		cbRepair = (CheckBox) findViewById(R.id.cbRepair);
		etMileage = (EditText) findViewById(R.id.etMileage);
		fieldMileage = (LinearLayout) findViewById(R.id.linear_mileage);
		// Mileage stays hidden until a loaded company code equals the encoded "KMA".
		fieldMileage.setVisibility(View.INVISIBLE);


		etVinNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isContinueInput = false;

				// A null event means an IME action. The search action hides the keyboard and
				// checks the upper-cased VIN, and every IME action is reported as handled.
				if (event == null) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

						checkSaveSheet(etVinNo.getText().toString().toUpperCase(Locale.US));
					}
					isContinueInput = true;
				} else {
					// Hardware key path, handling only key-down events. ENTER with exactly 17
					// trimmed characters starts the lookup, and every key-down is reported as
					// handled.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						String vin = "";
						try {
							vin = etVinNo.getText().toString().toUpperCase(Locale.US).trim();
						}catch(Exception e1) {

						}

						if ((vin.length() == 17) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
							Log.i("-- ISYI --", "vin input [" +vin + "]");

							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

							// The flag is raised around the call, so an editor action arriving
							// while checkSaveSheet runs is skipped.
							if (!isCheckSaveSheetCalled) {
								isCheckSaveSheetCalled = true;

								checkSaveSheet(vin);

								isCheckSaveSheetCalled = false;
							}
						}

						isContinueInput = true;
					}
				}

				return isContinueInput;
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnInit = (Button) findViewById(R.id.btnInit);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnSave.setOnClickListener(this);
		btnInit.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		// Every key read here must have been put by onRetainNonConfigurationInstance, since the
		// Boolean, Long and Integer casts unbox and need the entries present.
		if (obj != null) {
			Log.i("onCreate", "log1");
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) obj;
			Log.i("onCreate", "log2");
			isDrawCheckSheet = (Boolean) map.get("isDrawCheckSheet");
			// The old list data and adapter are reused only when a sheet was drawn; the adapter is
			// rewired to report selections to this new instance.
			if (isDrawCheckSheet) {
				Log.i("onCreate", "log2.1");
				childList = (ArrayList<ArrayList<ChildDTO>>) map.get("childList");
				groups = (ArrayList<GroupDTO>) map.get("groups");
				adapter = (InspactionAdapter) map.get("adapter");
				adapter.setOnSelectedChildNumber(this);
				lv.setAdapter(adapter);
				// Returning true consumes group clicks, so groups cannot be collapsed.
				lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true; // We need to return true
					}
				});

				// Re-clicks the text box the adapter remembered as selected, restoring that
				// selection in the rebuilt views.
				if (adapter.seletedTbx != null) {
					adapter.seletedTbx.performClick();
				}
			}
			Log.i("onCreate", "log3");
			mModelId = (String) map.get("mModelId");
			mBodyNo = (String) map.get("mBodyNo");
			startWork = (Long) map.get("startWork");
			endWork = (Long) map.get("endWork");
			mCompCD = (String) map.get("mCompCD");
			mSheetCD = (String) map.get("mSheetCD");

			Log.d("COMP_CD", "COMP_CD : " + mCompCD);

			mBI300Service = (BI300Service) map.get("mBI300Service");
			selectedGroupnum = (Integer) map.get("selectedGroupnum");
			selectedChildnum = (Integer) map.get("selectedChildnum");

			Log.i("onCreate", "log2");
			modelAdapter = (GridAdapter) map.get("modelAdapter");
			vinModel = (String) map.get("vinModel");
			searchText = (String) map.get("searchText");
			isModelSearch = (Boolean) map.get("isModelSearch");
			isRetail = (Boolean) map.get("isRetail");

			if(mCompCD.equals(Base64Util.encode("KMA"))) {
				fieldMileage.setVisibility(View.VISIBLE);
			}

			// The chooser was open before the change, so it is rebuilt from the restored
			// modelAdapter, vinModel and searchText.
			if (isModelSearch) {
				showModelDialog();
			}

			// The retained adapter is reused; connectBluetooth builds a new handler and hands it
			// to the retained scanner service instead of reconnecting.
			if(!isBP30) {
				Log.d("vtran", "NOT BP30 - obj");
				mBtAdapter = (BluetoothAdapter) map.get("mBtAdapter");
				connectBluetooth();
			}
		} else {
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase mDB = dbHelper.getWritableDatabase();
			// A null database stops onCreate here, which also skips the work type and GPS setup
			// below.
			if (mDB == null) {
				Log.d("GSSHIN", "SQL DB NULL");
				return;
			} else {
				Log.d("GSSHIN", "SQL DB NOT NULL");
			}

			////////////////////////////////////////////////////////////////////
			// ExpandableList group 화살표 없애기
			////////////////////////////////////////////////////////////////////
			lv.setGroupIndicator(null);

			if(!isBP30) {
				Log.d("vtran", "NOT BP30 - not obj");
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();

				// If the adapter is null, then Bluetooth is not supported
				if (mBtAdapter == null) {
					// Without Bluetooth support the error is shown and onCreate returns, skipping
					// the work type and GPS setup as well.
					MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_available_bluetooth), null);
					return;
				}
				// If BT is not on, request that it be enabled.
				if (!mBtAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Request code 2 lets onActivityResult tell this reply apart from camera
					// results, which use any other code.
					startActivityForResult(enableIntent, 2);
					Log.i("GSSHIN", "Bluetooth is off");
				} else {
					connectBluetooth();
				}
			}
		}

		// Read on every creation, restored or not, because the static field is not part of the
		// retained map.
		WORK_TYPE = getIntent().getStringExtra("Type");
		Log.e("GSSHIN", "[Work Type] : " + WORK_TYPE);

		if(WORK_TYPE.equals("A")) {
			mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Location is captured only when the GPS provider is enabled at start; otherwise
			// mLocationManager stays set but no updates are requested.
			if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				startGPS();
				isSupervisorInpector = true;
			}
		}


	}

	/**
	 * Section headers of the sheet; the last one receives the free-text child.
	 */
	ArrayList<GroupDTO> groups;

	/**
	 * Packs every piece of state that onCreate restores into named entries. A new field that must
	 * survive rotation needs a put here and a matching get and cast there.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("childList", childList);
		map.put("groups", groups);
		map.put("adapter", adapter);
		map.put("isDrawCheckSheet", isDrawCheckSheet);

		Log.d("COMP_CD", "COMP_CD : " + mCompCD);

		map.put("mModelId", mModelId);
		map.put("mBodyNo", mBodyNo);
		map.put("mCompCD", mCompCD);
		map.put("mSheetCD", mSheetCD);
		map.put("startWork", startWork);
		map.put("endWork", endWork);
		map.put("mBtAdapter", mBtAdapter);
		map.put("mBI300Service", mBI300Service);
		map.put("selectedGroupnum", selectedGroupnum);
		map.put("selectedChildnum", selectedChildnum);
		map.put("modelAdapter", modelAdapter);
		map.put("searchText", searchText);
		map.put("vinModel", vinModel);
		map.put("isModelSearch", isModelSearch);
		map.put("isRetail", isRetail);

		return map;
	}

	/**
	 * Empties the drawn sheet through adapter.reFresh and clears the repair box, but leaves the
	 * VIN, model and note fields, which initInputField clears.
	 */
	private void initCheckSheet() {

		if (adapter != null) {
			Log.i("BUTTON", "adapter is not null");
			adapter.reFresh();
			isDrawCheckSheet = false;
		}
		cbRepair.setChecked(false);

		fieldMileage.setVisibility(View.INVISIBLE);

		// With no focused view, getCurrentFocus returns null and the resulting
		// NullPointerException is caught, leaving the keyboard as it is.
		try {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		}catch (NullPointerException e) {

		}
	}

	/**
	 * Deletes from storage every photo file attached to any child. It walks groups.size() entries
	 * of the adapter's lists, so those lists must be parallel to groups.
	 */
	private void deleteAllphoto() {
		int iGroupCount = groups.size();
		ArrayList<ArrayList<ChildDTO>> tAllList = adapter.getAllList();

		for (int groupPos = 0; groupPos < iGroupCount; ++groupPos) {

			int iChildCount = tAllList.get(groupPos).size();

			ArrayList<ChildDTO> tSubList = tAllList.get(groupPos);

			for (int childPos = 0; childPos < iChildCount; ++childPos) {
				ChildDTO dto = tSubList.get(childPos);

				if (dto.getPhotoCount() > 0) {
					ArrayList<photo> photoList = dto.getDefectPhotoList();
					for (int for_pos = 0; for_pos < photoList.size(); ++for_pos) {
						File dPhitoFile = new File(photoList.get(for_pos).photoUri);
						if (dPhitoFile.exists()) {
							Log.i("WJKIM", "file delete");
							dPhitoFile.delete();
						}
					}

				}

			}
		}
	}

	/**
	 * Loads groups and children for mSheetCD, filtered by mPioYn, appends the free-text child,
	 * installs a fresh adapter with every group expanded, and stamps startWork. Any exception in
	 * loading is logged and the steps after the catch still run.
	 */
	private void createCheckSheet() {
		try {
			Log.i("createCheckSheet", mModelId);
			groups = DBHelper.getSheetGroup(mSheetCD, mContext, mPioYn);
			childList = DBHelper.getSheetChild(mSheetCD, groups, mContext, mPioYn);

			// Needs at least one group. With none, get(-1) throws and the catch logs it before the
			// adapter is replaced.
			childList.get(groups.size() - 1).add(new ChildDTO(0, "", strModeltext, "", 0, 0, true, true, true));

			Log.i("createCheckSheet", "group count : " + String.valueOf(groups.size()));
			Log.i("createCheckSheet", "child count : " + String.valueOf(childList.size()));

			adapter = new InspactionAdapter(mContext, this, groups, childList, isGalaxyTab);
			adapter.setOnSelectedChildNumber(this);
			lv.setAdapter(adapter);

			int iGroupCount = groups.size();
			for (int i = 0; i < iGroupCount; i++)
				lv.expandGroup(i);
			lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true; // We need to return true
				}
			});

		}catch(Exception ex) {
			Log.d("GSSHIN", "[createCheckSheet] : " +ex.getMessage());
		}

		if(mCompCD.equals(Base64Util.encode("KMA"))) {
			fieldMileage.setVisibility(View.VISIBLE);
		}

		if (groups.size() > 0) {
			isDrawCheckSheet = true;
		} else {
			isDrawCheckSheet = false;
		}

		// Start of the timed work; makeUpLoadData measures the duration from here and may shift it
		// onto the server clock.
		startWork = System.currentTimeMillis();
	}

	/**
	 * Validates and builds the save data in one pass over every child that is checked or folded.
	 * At the first child missing a required value, it shows a message, focuses that child and
	 * returns without saving. Rows are built only for children carrying data. It then builds the
	 * 17-entry master list and the h:mm:ss work time, and asks for confirmation before
	 * saveInspectionSheet.
	 */
	private void makeUpLoadData() {
		int iCheckCnt = 0;

		String vinNo = etVinNo.getText().toString();
		String note = etNote.getText().toString();


		String workDate = MobizUtils.getTodayYYYYMMDD();
		// "HU" is the port used when no WORK_PORT preference is stored.
		String workPort = prefs.getString("WORK_PORT", "HU");

		String delaer = "";
		// Retail becomes "R" and anything else "F", the same codes passed to DBHelper.getSheetCD.
		if(rbRetail.isChecked()) {
			delaer = "R";
		}else {
			delaer = "F";
		}

		String userID = prefs.getString("USER_CD", "");

		ArrayList<String> saveMasterArray = new ArrayList<String>();
		ArrayList<ArrayList<String>> saveDetailArray = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<HashMap<String, String>>> savePhotoArray = new ArrayList<ArrayList<HashMap<String, String>>>();

		ArrayList<ArrayList<ChildDTO>> tAllList = adapter.getAllList();

		int iGroupCount = groups.size();

		for (int groupPos = 0; groupPos < iGroupCount; ++groupPos) {

			int iChildCount = tAllList.get(groupPos).size();

			ArrayList<ChildDTO> tSubList = tAllList.get(groupPos);

			String strGroup = groups.get(groupPos).getName();

			for (int childPos = 0; childPos < iChildCount; ++childPos) {
				ChildDTO child = tSubList.get(childPos);

				if (child.isCheckboxSelected() || child.isFold()) {
					Log.d("GSSHIN", strGroup + "] (" + String.valueOf(childPos) + ")  Checked Item");

					String strCategory = child.getCategoryID();
					String strIssue = child.getIssueID();
					String strProblem = child.getProblemID();
					String strLocation = child.getLocationID();

					int defectType = child.getDefectType();
					if (defectType == 2 || defectType == 4) { // Category, Issue, Defect Nature, Location
						if (child.isCheckboxSelected()) {
							// a checked defect needs every field filled in
							if (strCategory != null && strCategory.length() > 0 &&
									strIssue != null && strIssue.length() > 0 &&
									strProblem != null && strProblem.length() > 0 &&
									strLocation != null && strLocation.length() > 0) {
							} else {
								// Focusing and selecting the offending child scrolls the list to
								// it; the return abandons the whole save, including rows already
								// built.
								MsgManager.showDialog(mContext, mContext.getString(R.string.msg_expand_defect_all_check),
										null);
								adapter.focusItem(groupPos, childPos);
								lv.setSelectedChild(groupPos, childPos, true);
								return;
							}
						}
						// For types 2 and 4, a child with photo enabled and required needs at
						// least one photo, whether or not its checkbox is set.
						if (child.getPhotoYN() && child.getReqYN() && child.getPhotoCount() < 1) {
							MsgManager.showDialog(mContext, mContext.getString(R.string.msg_photo_check), null);
							adapter.focusItem(groupPos, childPos);
							lv.setSelectedChild(groupPos, childPos, true);
							return;
						}
					}

					// Type 3 is the free-text item: a required one must have a non-empty note.
					if(defectType == 3) {
						if(child.getReqYN() && child.getNote().equals("")) {
							MsgManager.showDialog(mContext, mContext.getString(R.string.msg_free_text_check), null);
							adapter.focusItem(groupPos, childPos);
							lv.setSelectedChild(groupPos, childPos, true);
							return;
						}
					}

					// Type 1 only has the photo rule: photo enabled and required means at least
					// one photo.
					if(defectType == 1) {
						if (child.getPhotoYN() && child.getReqYN() && child.getPhotoCount() < 1) {
							MsgManager.showDialog(mContext, mContext.getString(R.string.msg_photo_check), null);
							adapter.focusItem(groupPos, childPos);
							lv.setSelectedChild(groupPos, childPos, true);
							return;
						}
					}

					// When the server clock falls in a different minute from local startWork, the
					// work day is taken from the server. For example, a local start at 23:59
					// against a server time of 00:03 the next day moves workDate to the server's
					// day; a parse failure keeps the local day.
					if(!serverTime.isEmpty()) {
						try {
							if (!dateFmtHHMM.format(new Date(startWork)).equals(dateFmtHHMM.format(dateFmtFull.parse(serverTime)))) {
								workDate = dateFmt.format(dateFmtFull.parse(serverTime));
							}
						}catch(Exception e) {

						}
					}

					Log.d("GSSHIN", "==== INSERT DATA CREATE ====");

					// A row is built when the child is checked or has any code, note or photo. A
					// folded child with nothing entered passes validation but adds no row.
					if (child.isCheckboxSelected() || !(strCategory.equals("") && strIssue.equals("") && strProblem.equals("") && strLocation.equals("")) || !child.getNote().equals("") || child.getPhotoCount() > 0) {

						// The field order is positional. saveInspectionSheet reads it back
						// with index++.
						ArrayList<String> row1 = new ArrayList<String>();

						row1.add(vinNo); // ID
						row1.add(workDate); // INSPECTION_DATE
						row1.add(child.getItemCode()); // ITEM_ID
						row1.add(Base64Util.decode(mCompCD)); // COMP_CD
						row1.add(workPort); // PORT_CD
						row1.add(mModelId); // MODEL_ID
						row1.add(delaer); // DEALER
						row1.add(Base64Util.decode(mSheetCD)); // SHEET_CD
						row1.add(Base64Util.decode(groups.get(groupPos).getId())); // SECTION_CD
						row1.add(strCategory); // CATEGORY_CD
						row1.add(strIssue); // ISSUE_CD
						row1.add(strProblem); // PROBLEM_CD
						row1.add(strLocation); // LOCATION_CD
						row1.add(child.isCheckboxSelected() ? "Y" : "N"); // IS_DEFECT
						// Strips ●, the same character that separates fields in the server's model
						// reply.
						row1.add(child.getNote().replaceAll("●", "")); // DEFECT_NOTE
						row1.add(userID); // USER_ID
						row1.add(""); // SAVE_YN

						saveDetailArray.add(row1);

						// Photo Array Process
						ArrayList<HashMap<String, String>> tempPhotoArray = new ArrayList<HashMap<String, String>>();
						for (int photoCount = 0; photoCount < child.getPhotoCount(); ++photoCount) {
							HashMap<String, String> rowP = new HashMap<String, String>();
							rowP.put("GROUP_ID", Base64Util.decode(groups.get(groupPos).getId()));
							rowP.put("ITEM_ID", child.getItemCode());
							rowP.put("IMG_URI", child.getDefectPhotoList().get(photoCount).photoUri);
							tempPhotoArray.add(rowP);
						}

						// One photo list is added per detail row, empty when the child has no
						// photos, so savePhotoArray has the same size as saveDetailArray.
						savePhotoArray.add(tempPhotoArray);

						Log.d("GSSHIN", "[PHOTO ARRAY COUNT] : " +String.valueOf(child.getPhotoCount()));
						Log.d("GSSHIN", "[SAVE PHOTO COUNT] : " +String.valueOf(savePhotoArray.size()));

						// Only checked children count as issues; the total picks the confirmation
						// text and appears in the result dialog.
						if (child.isCheckboxSelected()) {
							++iCheckCnt;
						}

						Log.d("WJKIM", "[Count of Defect] : " + String.valueOf(iCheckCnt));
					}
				}
			}
		}

		String issueCount = String.valueOf(iCheckCnt);

		// End of work is stamped after validation has passed, so a rejected save does not close
		// the timing.
		endWork = System.currentTimeMillis();

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		Log.d("vtran", "local startWork: " + startWork + " -- endWork: " + endWork);

		// Re-bases the times on the server clock when the minutes differ: startWork becomes the
		// server time and endWork keeps the locally measured span. Example: local 10:00:00 to
		// 10:03:20 with server 10:07:00 gives 10:07:00 to 10:10:20. serverTime is then cleared so
		// a later save does not re-base again. A negative span or a parse failure restores the
		// saved values.
		if(!serverTime.isEmpty()) {
			String tWorkDate = workDate;
			long tStartWork = startWork;
			long tEndWork = endWork;

			try {
				if (!dateFmtHHMM.format(new Date(startWork))
						.equals(dateFmtHHMM.format(dateFmtFull.parse(serverTime)))) {
					workDate = dateFmt.format(dateFmtFull.parse(serverTime));
					startWork = dateFmtFull.parse(serverTime).getTime();
					endWork = startWork + (tEndWork - tStartWork);
					Log.d("vtran", "assign NEW startWork: " + startWork + " -- endWork: " + endWork);
					serverTime = "";

					if(endWork < startWork) {
						Log.d("vtran", "endWork<startWork");
						workDate = tWorkDate;
						startWork = tStartWork;
						endWork = tEndWork;
					}

				}
			} catch (Exception e) {
				workDate = tWorkDate;
				startWork = tStartWork;
				endWork = tEndWork;
				serverTime = "";

			}
		}

		String workStartTime = df.format(new Date(this.startWork));
		String workEndTime = df.format(new Date(this.endWork));

		// The master order is positional, and saveInspectionSheet reads indexes 0 to 16.
		saveMasterArray.add(vinNo); // ID
		saveMasterArray.add(workDate); // INSPECTION_DATE
		saveMasterArray.add(mModelId); // MODEL_ID
		saveMasterArray.add(Base64Util.decode(mCompCD)); // COMP_CD
		saveMasterArray.add(workPort); // PORT_CD
		saveMasterArray.add(delaer); // DEALER
		saveMasterArray.add(Base64Util.decode(mSheetCD)); // SHEET_CD
		saveMasterArray.add(workStartTime); // WORK_STR_TIME
		saveMasterArray.add(workEndTime); // WORK_END_TIME
		saveMasterArray.add(note.replaceAll("●", "")); // RMK
		saveMasterArray.add(userID); // USER_ID
		saveMasterArray.add(""); // SAVE_YN
		saveMasterArray.add(cbRepair.isChecked() ? "Y" : "N"); // REPAIR_YN
		saveMasterArray.add(etMileage.getText().toString()); // MILE_AGE

		// Coordinates are added only for work type "A" with a location reading; every branch adds
		// exactly two entries, which keeps WORK_TYPE at the last position.
		if(WORK_TYPE.equals("A")) {
			if (mLocation != null) {
				saveMasterArray.add(String.valueOf(mLocation.getLatitude())); // LATITUDE
				saveMasterArray.add(String.valueOf(mLocation.getLongitude())); // LONGITUDE
			} else {
				saveMasterArray.add(""); // LATITUDE
				saveMasterArray.add(""); // LONGITUDE
			}
		}else {
			saveMasterArray.add(""); // LATITUDE
			saveMasterArray.add(""); // LONGITUDE
		}

		saveMasterArray.add(WORK_TYPE); // WORK_TYPE

		for (int saveMasterIndex = 0; saveMasterIndex < saveMasterArray.size(); ++saveMasterIndex) {
			Log.i("saveMasterArray [" + String.valueOf(saveMasterIndex) + "]",
					" " + saveMasterArray.get(saveMasterIndex));
		}

		// calculate work time
		int totsec = ((int) (endWork - startWork)) / 1000;
		// Splits the span into hours, minutes and seconds. For example, 3725 s gives min 62, then
		// hou 1, min 2, sec 5, formatted "1:02:05"; under an hour hou stays 0.
		int hou = 0;
		int min = totsec / 60;
		int sec = totsec % 60;
		if (min >= 60) {
			hou = min / 60;
			min = min % 60;
		}

		final String workTime = String.format("%d:%02d:%02d", hou, min, sec);

		// Final copy of the issue count for the dialog callbacks.
		final int problemCnt = iCheckCnt;
		// Zero issues and some issues use different prompts. Yes saves with the lists built above,
		// and No leaves the sheet as it is.
		if (iCheckCnt == 0) {
			MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_save_not_found_issue), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					saveInspectionSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt, workTime);

				}
			}, null);
		} else {
			MsgManager.showDialogYesNo(mContext,
					String.format(mContext.getString(R.string.msg_save_found_issue), issueCount), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveInspectionSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt, workTime);
						}
					}, null);
		}
	}

	/**
	 * Handles the two radio buttons and the Save, Init and Logout buttons; the back key also
	 * arrives here through onBackPressed.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rb_retail:
			// Acts only on a real change. It deletes the current photo files and, when a model is
			// loaded, fetches the sheet code for the newly checked dealer type and rebuilds the
			// sheet.
			if (!isRetail) {
				isRetail = true;

				if (isDrawCheckSheet) {
					deleteAllphoto();
				}

				if (!etModelName.getText().toString().equals("")) {
					mSheetCD = DBHelper.getSheetCD(mModelId, rbRetail.isChecked() ? "R" : "F", mContext);
					initCheckSheet();
					createCheckSheet();
				}
			}
			break;
		case R.id.rb_fleet:
			if (isRetail) {
				isRetail = false;

				if (isDrawCheckSheet) {
					deleteAllphoto();
				}

				if (!etModelName.getText().toString().equals("")) {
					mSheetCD = DBHelper.getSheetCD(mModelId, rbRetail.isChecked() ? "R" : "F", mContext);
					initCheckSheet();
					createCheckSheet();
				}
			}
			break;
		case R.id.btnSave:
			// Save requires a drawn sheet and adapter.getIsComplete(); only then are the rows
			// validated and built.
			if (!isDrawCheckSheet) {
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_not_found_checksheet), null);
				return;
			}

			if (!adapter.getIsComplete()) {
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_save_complete_button), null);
				return;
			}
			makeUpLoadData();
			etVinNo.requestFocus();
			break;
		case R.id.btnInit:
			// With a sheet drawn, Init first asks, then deletes photos and clears both the input
			// fields and the sheet; without one, it only clears the fields.
			if (isDrawCheckSheet) {
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_init_inspection), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						deleteAllphoto();
						initInputField();
						initCheckSheet();
						etVinNo.requestFocus();
					}
				}, null);
			} else {
				initInputField();
				etVinNo.requestFocus();
			}
			break;
		case R.id.btnLogout:
			// With a sheet drawn, leaving asks first; goMenu then finishes through the platform
			// back handling.
			if (isDrawCheckSheet) {
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_exit_inspection), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goMenu();
					}
				}, null);
			} else {
				goMenu();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * On non-BP30 devices, request code 2 is the Bluetooth enable reply and every other code is a
	 * camera result for the selected child. BP30 devices treat every OK result as a camera result.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("GSSHIN", "========= onActivityResult [STR] =========");


		if(!isBP30) {
			if (requestCode == 2) {
				if (resultCode == Activity.RESULT_OK) {
					Log.i("onActivityResult", "connect bluetooth");
					mBtAdapter = BluetoothAdapter.getDefaultAdapter();
					connectBluetooth();
				} else {
					MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_connect_bluetooth), null);
				}
			}else {
				if (resultCode == Activity.RESULT_OK) {
					try {

						Bitmap defectPhoto;

						// When the adapter recorded a file path for the picture, the full image is
						// decoded from that file; otherwise the thumbnail bitmap in the "data"
						// extra is used.
						if (!adapter.getmPicFilePath().isEmpty()) {
							Log.i("vtran", "get Bitmap --2- ");
							defectPhoto = getBitmap();
							Log.i("vtran", "get Bitmap --2-2 ");
						} else {
							Log.i("vtran", "get Bitmap --0- ");
							defectPhoto = (Bitmap) data.getExtras().get("data");
							Log.i("vtran", "get Bitmap --1- ");
						}

						ChildDTO childDto = adapter.getChild(selectedGroupnum, selectedChildnum);

						// The path comes from the media row behind the intent's URI, or from the
						// adapter's file path when that lookup fails.
						File imgFile = new File(uriToPath(data, defectPhoto));
						if (imgFile.exists()) {
							ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());

							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

							// Every orientation value takes the default branch. The file is
							// renamed to VIN_itemCode_name in the same folder, for example
							// /dir/IMG1.jpg with VIN ABC and item 12 becomes /dir/ABC_12_IMG1.jpg.
							// The renamed path and bitmap are added to the child, and
							// focusItem(-1,-1) refreshes the list.
							switch (orientation) {
								default:
									// prefix the file name with the VIN and item code
									String destFilePath = imgFile.getPath().substring(0, imgFile.getPath().indexOf(imgFile.getName())) + etVinNo.getText().toString() + "_" + childDto.getItemCode() + "_" + imgFile.getName();
									imgFile.renameTo(new File(destFilePath));
									Log.i("FILE PATH", destFilePath);

									childDto.addDefectPhotoList(new photo(destFilePath, defectPhoto));
									adapter.focusItem(-1, -1);
									break;
							}
						}
						Log.i("GSSHIN", String.valueOf(childDto.getDefectPhotoList().size()));
					} catch (Exception e) {
						Log.e("WJKIM", e.getMessage());
					}
				}

				Log.i("GSSHIN", "========= onActivityResult [END] =========");
			}
		}else {
			// Same photo steps as the camera branch above, reached for any OK result because BP30
			// devices never request Bluetooth.
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bitmap defectPhoto;

					if (adapter.getmPicFilePath().isEmpty()) {
						Log.i("vtran", "get Bitmap --0- ");
						defectPhoto = (Bitmap) data.getExtras().get("data");
						Log.i("vtran", "get Bitmap --1- ");
					} else {
						Log.i("vtran", "get Bitmap --2- ");
						defectPhoto = getBitmap();
						Log.i("vtran", "get Bitmap --2-2 ");
					}

					ChildDTO childDto = adapter.getChild(selectedGroupnum, selectedChildnum);

					File imgFile = new File(uriToPath(data, defectPhoto));
					if (imgFile.exists()) {
						ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());

						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

						switch (orientation) {
							default:
								// prefix the file name with the VIN and item code
								String destFilePath = imgFile.getPath().substring(0, imgFile.getPath().indexOf(imgFile.getName())) + etVinNo.getText().toString() + "_" + childDto.getItemCode() + "_" + imgFile.getName();
								imgFile.renameTo(new File(destFilePath));
								Log.i("FILE PATH", destFilePath);

								childDto.addDefectPhotoList(new photo(destFilePath, defectPhoto));
								adapter.focusItem(-1, -1);
								break;
						}
					}
					Log.i("GSSHIN", String.valueOf(childDto.getDefectPhotoList().size()));
				} catch (Exception e) {
					Log.e("WJKIM", e.getMessage());
				}
			}

			Log.i("GSSHIN", "========= onActivityResult [END] =========");
		}
	}

	/**
	 * Resolves the picture's file path from the DATA column of the first row behind the intent's
	 * URI. If any step throws, it uses the path the adapter stored instead, and it returns an
	 * empty string when both fail. The cursor is closed in every case.
	 */
	@SuppressWarnings("deprecation")
	private String uriToPath(Intent data, Bitmap bitmapPhoto) {

		String path = "";
		Cursor cursor = null;
		try {
			Log.i("vtran", "v1");

			cursor = getContentResolver().query(data.getData(), null, null, null, null);
			Log.i("vtran", "v2");
			cursor.moveToNext();
			String abspath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			Uri uri = Uri.fromFile(new File(abspath));
			path = uri.getPath();
			Log.i("vtran", "v6");

		}catch (Exception e1){
			// fall back to the file the adapter wrote the picture to
			try {
				Log.i("vtran", "v7 --0- adapterpix: " + adapter.getmPicFilePath());
				File file = new File(adapter.getmPicFilePath());
				Log.i("vtran", "v7 --1- ");
				path = file.getAbsolutePath();
				Log.i("vtran", "v7 --2- ");
			} catch (Exception e2) {
				Log.i("vtran", "Error v7: " + e2.getMessage());
			}
			Log.i("vtran", "v8 -- " + path);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	@SuppressWarnings("deprecation")
	private Bitmap getBitmap() {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		int scaleFactor = 1;

		// Decode the image file at full size
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(adapter.getmPicFilePath(), bmOptions);


		return bitmap;
	}

	/**
	 * Builds the handler that turns scanner reads into VIN lookups, then walks the bonded devices
	 * by name. A name matching the BI-300 pattern starts a BI300Service, or hands the new handler
	 * to a retained one; a name matching the other pattern only sets isCS3070Scanner. When paired
	 * devices exist but none match, it offers the Bluetooth settings.
	 */
	private void connectBluetooth() {
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					break;
				case MESSAGE_WRITE:
					break;
				case MESSAGE_READ:
					// READ carries the raw bytes in obj and the byte count in arg1. The bytes are
					// decoded as UTF-8, NUL characters are removed and the last character is
					// dropped, so an 18-character read yields a 17-character VIN.
					byte[] readBuf = (byte[]) msg.obj;
					String readMessage = "";

					try {
						readMessage = new String(readBuf, 0, msg.arg1, "UTF-8");
						readMessage = readMessage.replaceAll("\0", "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					readMessage = readMessage.substring(0, readMessage.length() - 1);

					// With keystroke mode on, the default, the focused view decides: the VIN field
					// starts a lookup, the note field receives the text, and any other focus
					// ignores the scan. With it off, every scan is treated as a VIN.
					if (prefs.getBoolean("BARCODE_KEYSTROKE", true)) {

						switch (getWindow().getCurrentFocus() == null ? View.NO_ID : getWindow().getCurrentFocus().getId()) {
						case R.id.etVinNo:
							checkSaveSheet(readMessage);
							break;
						case R.id.etNote:
							((EditText) getWindow().getCurrentFocus()).setText(readMessage);
							break;
						default:
							break;
						}
					} else {
						checkSaveSheet(readMessage);
					}
					// The keyboard is hidden after every read, whatever the scan did.
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					break;
				case MESSAGE_DEVICE_NAME:
					break;
				case MESSAGE_TOAST:
					break;
				}

			}
		};

		// If there are paired devices
		if (pairedDevices.size() > 0) {
			boolean result = false;
			// Loop through paired devices
			for (BluetoothDevice bluetoothDevice : pairedDevices) {
				Log.i("BluetoothDevice", bluetoothDevice.getName() + ":" + bluetoothDevice.getAddress());

				String deviceName = bluetoothDevice.getName();
				String deviceAddress = bluetoothDevice.getAddress();

				// The name patterns match anywhere in the device name; several matching devices
				// are all processed, and the last one decides isCS3070Scanner.
				if (deviceName.matches(".*BI-300.*")) {
					result = true;
					isCS3070Scanner = false;

					// A service retained across a configuration change keeps its connection and
					// only receives the new handler.
					if (mBI300Service == null) {
						mBI300Service = new BI300Service(this, mHandler);
						BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
						mBI300Service.connect(device);
					} else {
						mBI300Service.SetHandler(mHandler);
					}
				} else if (deviceName.matches(".*CS3070.*")) {
					result = true;
					isCS3070Scanner = true;
				}
			}

			// Yes leaves this screen through goMenu and opens the system Bluetooth settings.
			if (!result) {
				MsgManager.showDialogYesNo(mContext, "Scanner is not paired. Go to bluetooth setting page?",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								goMenu();
								Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivity(intent);
							}
						}, null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Each instance listens for its own fixes, so its updates stop with it.
		if(mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		// The scanner is stopped only when the activity is finishing. On a configuration change
		// the service survives, because the retained map hands it to the next instance.
		if (isFinishing()) {
			if(mBI300Service != null) {
				mBI300Service.biSetScanDataLengthDefault();
				mBI300Service.stop();
				mBI300Service = null;
			}
		}

		super.onDestroy();
	}

	/**
	 * Offline lookup by the VIN's first four characters in the local model table. Exactly one
	 * match loads directly. Zero matches list every model with no prefix, several matches list
	 * just those, and the chooser dialog opens in both cases. The VIN is written back into the
	 * field on every path past the length check.
	 */
	private void getModelInfomation(String vinNo) {
		Log.i("getModelInfomation", "START");
		Log.i("vtran", "VIN1: " + vinNo);
		initCheckSheet();

		// Fewer than four characters cannot form the prefix, so the barcode is rejected after the
		// sheet has already been cleared.
		if (vinNo.length() < 4) {
			MsgManager.showDialog(mContext, "Not available barcode", null);
			return;
		}

		Log.i("getModelInfomation", vinNo.substring(0, 4));

		ArrayList<HashMap<String, String>> datalist = DBHelper.getVinModelList(vinNo.substring(0, 4), "", mContext);

		if (datalist.size() == 1) {
			setModelInfo(datalist.get(0));
		} else {
			if (datalist.size() == 0) {
				modelAdapter = new GridAdapter(DBHelper.getVinModelList("", "", mContext), mContext);
				vinModel = "";
			} else {
				modelAdapter = new GridAdapter(datalist, mContext);
				vinModel = vinNo.substring(0, 4);
			}

			showModelDialog();
			isModelSearch = true;
		}

		etVinNo.setText(vinNo);
	}

	/**
	 * Set by the editor listener around its checkSaveSheet call to skip overlapping entries.
	 */
	public boolean isCheckSaveSheetCalled = false;
	/**
	 * Entry point for every VIN, typed or scanned; only 17-character values without '/' proceed.
	 * With a sheet drawn, the user must confirm replacing it, and the confirmed path always tries
	 * the network lookup, which itself falls back to local data. Otherwise it goes online when
	 * connected and to the local lookup when not.
	 */
	private void checkSaveSheet(String vinNo) {

		if (vinNo.length() == 17) {

			if(vinNo != null && vinNo.contains("/")) {
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_invalid_vin), null);
				return;
			}

			if (isDrawCheckSheet) {

				Log.d("vtran", "getModelInformationFromNet 1st");
				Log.i("-- ISYI --", "calling modelInfoFromNet vin [" +vinNo + "]");

				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_change_inspection), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getModelInfomationFromNet(vinNo);
					}
				}, null);
			} else {
				Log.d("vtran", "getModelInformation 1st");
				if(MobizHttpRequest.IsConnection(mContext)) {
					getModelInfomationFromNet(vinNo);
				}else {
					getModelInfomation(vinNo);
				}
			}
		} else {
			MsgManager.showDialog(mContext, "Not available barcode", null);
		}
	}

	/**
	 * Runs after a server lookup. When fleet is checked and a model is loaded, it deletes current
	 * photos and rebuilds the sheet with the fleet code from DBHelper, replacing any SHEET_CD the
	 * server returned. With retail checked it does nothing.
	 */
	private void getRetailOrFleetSheet() {
		if (rbFleet.isChecked()) {

			if (isDrawCheckSheet) {
				deleteAllphoto();
			}

			if (!etModelName.getText().toString().equals("")) {

				// Unchecking retail first makes the ternary below yield "F".
				rbRetail.setChecked(false);
				mSheetCD = DBHelper.getSheetCD(mModelId, rbRetail.isChecked() ? "R" : "F", mContext);
				initCheckSheet();
				createCheckSheet();
			}
		}
	}

	/**
	 * Clears the inputs and shows the upper-cased VIN. A background task then fetches the server
	 * time for the work port and the model record for the VIN. On success it sets the dealer radio
	 * button from the record and loads the model; any failure falls back to getModelInfomation.
	 */
	private void getModelInfomationFromNet(final String vinNo) {
		Log.d("vtran", "getModelInfomationFromNet");

		initInputField();

		if (vinNo != null) {
			etVinNo.setText(vinNo.toUpperCase(Locale.US));
			if(MobizHttpRequest.IsConnection(mContext)) {
				// AsyncTask attempt to retrieve the model info.
				AsyncTask<Void, String, Boolean> task = new AsyncTask<Void, String, Boolean>() {

					ProgressDialog dlg = null;
					HashMap<String, String> target = null;

					@Override
					protected void onProgressUpdate(String[] values) {
						super.onProgressUpdate(values);
						dlg.setMessage(values[0]);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// A non-cancelable spinner covers both requests and is dismissed in
						// onPostExecute.
						dlg = ProgressDialog.show(mContext, "", "Data Search...", true, false);
					}

					@Override
					protected Boolean doInBackground(Void... s) {
						Boolean rtnResult = false;
						String strResponse;
						String[] strData = null;

						// Reset first, so serverTime stays empty unless the reply has exactly 14
						// characters, the yyyyMMddHHmmss length that dateFmtFull parses.
						serverTime = "";

						if(MobizHttpRequest.IsConnection(mContext)) {
							// Both requests send one "up_string,value" parameter with a 10-second
							// timeout.
							strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/ServerTime.jsp",
									new String[]{"up_string," + prefs.getString("WORK_PORT", "HU")}, mContext, 10 * 1000);
							Log.i("vtran", "[RESPONSE] : Server Time: " + strResponse + " -- port: " + prefs.getString("WORK_PORT", "HU"));
							Log.i("vtran", "Local time: " + System.currentTimeMillis());

							if (strResponse.length() == 0) {
								serverTime = "";
							}else if(strResponse.length() == 14) {
								serverTime = strResponse;
							}
						}

						Log.i("vtran", "server time in background");

						strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/CommonModelSearch_Audit_new.jsp",
								new String[]{"up_string," + vinNo.toUpperCase(Locale.US)}, mContext, 10 * 1000);
						Log.i("GSSHIN", "[RESPONSE] : " + strResponse);


						if (strResponse.length() == 0) {
							rtnResult = false;
						}else{
							// A "200" status, or a reply too short to hold a body, means no model
							// was found. The failed result sends onPostExecute to the offline lookup.
							if (strResponse.startsWith("200") || strResponse.length() < 5) {
								rtnResult = false;
							} else {

								// The body starts after a four-character prefix and loses its last
								// character. Records are split on ◈ and fields on ●, with a limit
								// of count plus one so trailing empty fields survive. strData ends
								// up holding the last record's fields, and eight ● separators give
								// the nine fields dataCol needs.
								String[] split1 = strResponse.substring(4, strResponse.length() - 1).split("◈");
								String[] dataCol = { "MODEL_ID", "MODEL_NM", "MODEL_YEAR", "SHEET_CD", "DEALER", "COMP_CD", "MODEL_CD", "FREE_TEXT", "PIO_YN" };

								for (int i = 0; i < split1.length; i++) {
									int iCount = MobizUtils.getStringCount(split1[i], '●');
									strData = split1[i].split("●", iCount + 1);
								}


								if (dataCol.length == strData.length) {
									target = new HashMap<String, String>();
									for (int index = 0; index < dataCol.length; index++) {
										Log.d("YHKIM", "[" + index + "] : " + strData[index]);
										// Indexes 3, 4 and 5 are SHEET_CD, DEALER and COMP_CD.
										// They are stored Base64-encoded to match the encoded form
										// kept in mSheetCD and mCompCD and decoded on save.
										if (index == 3 || index == 4 || index == 5) {
											target.put(dataCol[index], Base64Util.encode(strData[index]));
											Log.d("vtran", "345: " + index + " -- " + Base64Util.encode(strData[index]) + " --vin: " + vinNo.toUpperCase(Locale.US));
											Log.d("vtran", "346: " + index + " -- " + strData[index] + " --vin: " + vinNo.toUpperCase(Locale.US));
										} else {
											target.put(dataCol[index], strData[index]);
										}
									}
									rtnResult = true;
								} else {
									rtnResult = false;
								}

							}
						}

						return rtnResult;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dlg.dismiss();
						if (result) {
							// The decoded DEALER "R" selects retail and any other value selects
							// fleet, before setModelInfo reads the radio state.
							if("R".equals(Base64Util.decode(target.get("DEALER")))) {
								rbRetail.setChecked(true);
								isRetail = true;
							}else {
								rbFleet.setChecked(true);
								isRetail = false;
							}

							// setModelInfo builds the sheet first; getRetailOrFleetSheet may then
							// rebuild it for fleet.
							setModelInfo(target);
							getRetailOrFleetSheet();
							etVinNo.requestFocus();
						} else {
							getModelInfomation(vinNo.toUpperCase(Locale.US));
						}
					}
				};

				task.execute();
			}else {
				getModelInfomation(vinNo.toUpperCase(Locale.US));
			}
		}
	}

	/**
	 * Shows a list dialog over modelAdapter with a search box, so modelAdapter must be set before
	 * the call. Each text change re-queries models by the vinModel prefix and the typed text, and
	 * item clicks arrive at onClick(DialogInterface, int).
	 */
	private void showModelDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.alert_custom_view, null);
		EditText etSearch = (EditText) dialogView.findViewById(R.id.etSearchText);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText = s.toString();

				modelAdapter.setData(DBHelper.getVinModelList(vinModel, s.toString(), mContext));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		builder = new AlertDialog.Builder(mContext);
		builder.setAdapter(modelAdapter, this);
		builder.setTitle("Please choose one vehicle");
		builder.setView(dialogView);
		builder.create();
		builder.show();
		// Setting the saved text after show fires the watcher, so a rebuilt dialog shows the same
		// filtered list.
		etSearch.setText(searchText);
	}

	/**
	 * Works in two phases. Master, photo and detail rows are written to the local database in one
	 * transaction. Only if that completes does an AsyncTask post the parameters and photo files to
	 * the server, and a reply starting "100" marks the rows of that master ID as uploaded in all
	 * three tables. The screen is cleared and a result dialog is shown for two seconds whether or
	 * not the upload succeeded.
	 */
	private void saveInspectionSheet(final ArrayList<String> master, final ArrayList<ArrayList<String>> detail,
			ArrayList<ArrayList<HashMap<String, String>>> photo, final int ProblemCnt, final String workTime) {

		final int detailSize = detail.size();
		String strMasterParams = MobizUtils.getMakeMasterParams(master);
		String strDetailParams = MobizUtils.getMakeMastersParams(detail);
		final ArrayList<File> files = MobizUtils.getMakePhotoParams(photo);

		// Index 4 of the master list is PORT_CD; it is also sent as the port_cd query parameter of
		// the upload.
		final String worked_port = master.get(4);

		Log.d("GSSHIN", "[MASTER] : " + strMasterParams);
		Log.d("GSSHIN", "[DETAIL] : " + strDetailParams);


		String master_id = "";

		DBHelper helper = new DBHelper(mContext);

		boolean localSave = false;

		try {
			helper.open();
			helper.beginTran();

			// MASTER
			master_id = helper.InsertInspectionMaseter(master.get(6), // SHEET_CD
					master.get(3), // COMP_CD
					master.get(2), // MODEL_CD
					etModelName.getText().toString(), // MODEL_NM
					master.get(0), // VIN_NO
					master.get(7), // Start_Time
					master.get(8), // End_Time
					master.get(9), // Remark
					master.get(10), // inspector
					master.get(5), // dealer
					master.get(4), // port
					master.get(1), // work day
					master.get(12), // REPAIR_YN
					master.get(13), // Mileage
					master.get(14), // latitude
					master.get(15),  // longitude
					master.get(16)); // work type

			// Photo
			for (int i = 0; i < photo.size(); i++) {
				// Photos are inserted before details, all under the master ID returned by the
				// master insert.
				ArrayList<HashMap<String, String>> tempArray = photo.get(i);
				for (int j = 0; j < tempArray.size(); j++) {
					helper.InsertInspectionPhoto(master_id, // MASTER ID
							tempArray.get(j).get("GROUP_ID"), // GROUP_ID
							tempArray.get(j).get("ITEM_ID"), // ITEM_ID
							tempArray.get(j).get("IMG_URI")); // IMG URI
				}
			}

			// DETAIL
			for (int i = 0; i < detail.size(); i++) {

				ArrayList<String> detailrow = detail.get(i);

				// Reads fields in the order makeUpLoadData added them; the trailing SAVE_YN entry
				// is never read.
				int index = 0;
				final String vin = detailrow.get(index++);
				final String work_date = detailrow.get(index++);
				final String item_cd = detailrow.get(index++);
				final String comp_cd = detailrow.get(index++);
				final String port = detailrow.get(index++);
				final String model_id = detailrow.get(index++);
				final String delaer = detailrow.get(index++);
				final String sheet_cd = detailrow.get(index++);
				final String section_cd = detailrow.get(index++);
				final String cate = detailrow.get(index++);
				final String issu = detailrow.get(index++);
				final String prbl = detailrow.get(index++);
				final String loca = detailrow.get(index++);
				final String defect_yn = detailrow.get(index++);
				final String note = detailrow.get(index++);
				final String user_id = detailrow.get(index++);

				helper.InsertInspectionDetail(master_id, vin, section_cd, item_cd, cate, issu, prbl, loca, note,
						user_id, delaer, port, work_date, model_id, comp_cd, defect_yn, sheet_cd);
			}

			helper.endTran();
			// localSave becomes true only when every insert and endTran returned without throwing.
			localSave = true;
		} catch (SQLException sqlException) {
			Log.d("JWKIM", sqlException.getMessage() + "");
			helper.rollBack();
		} catch (Exception e) {
			Log.d("JWKIM", e.getMessage() + "");

		} finally {
			helper.close();
		}

		if (localSave == false) {
			MsgManager.showDialog(mContext, "Data save failed !!!", null);
		} else {

			final String MASTERID = master_id;

			AsyncTask<Void, String, Boolean> task = new AsyncTask<Void, String, Boolean>() {

				ProgressDialog dlg = null;
				String resultMsg = "";

				@Override
				protected void onProgressUpdate(String[] values) {
					super.onProgressUpdate(values);
					dlg.setMessage(values[0]);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dlg = ProgressDialog.show(mContext, "", "Data Upload...", true, false);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					Hashtable<String, String> ht = new Hashtable<String, String>();

					Log.i("port_cd", worked_port);

					// de_cnt and de_string are sent only when detail rows exist; the master string
					// is always sent.
					if (detailSize == 0) {
						ht.put("ms_string", strMasterParams);
					} else {
						ht.put("ms_string", strMasterParams);
						ht.put("de_cnt", String.valueOf(detailSize));
						ht.put("de_string", strDetailParams);
					}

					// Without a connection the task returns false without posting, and
					// onPostExecute skips the upload marking.
					if (MobizHttpRequest.IsConnection(mContext) == false)
						return false;
					else {
						HttpData data = HttpRequest.post(
								MobizHttpRequest.getHTTPURL(mContext) + "/jsp/tablet/SaveAuditInspectSheetPhoto.jsp?port_cd="
										+ worked_port, ht, files);

						Log.i("return data", data.content);

						if (data.content.length() == 0)
							return false;

						// Success means the reply's first three characters are "100"; a "200..."
						// reply, for example, counts as failure.
						return data.content.substring(0, 3).equals("100");
					}
				}

				@Override
				protected void onPostExecute(Boolean isSuccess) {
					super.onPostExecute(isSuccess);

					dlg.dismiss();

					if (isSuccess) {
						// mark the locally saved rows as uploaded
						DBHelper helper = new DBHelper(mContext);

						try {
							helper.open();
							helper.beginTran();
							DBHelper.updateQuery(
									"UPDATE TBL_INSPECTION_MASTER SET SAVE_YN='Y', UPLOAD_DATE='" + MobizUtils.getTodayYYYYMMDD() + "' WHERE ID='" + MASTERID + "'");

							DBHelper.updateQuery(
									"UPDATE TBL_INSPECTION_DETAIL SET SAVE_YN='Y' WHERE ID='" + MASTERID + "'");

							DBHelper.updateQuery(
									"UPDATE TBL_INSPECTION_PHOTO SET SAVE_YN='Y' WHERE ID='" + MASTERID + "'");

							helper.endTran();
						} catch (SQLException es) {
							Log.d("JWKIM", es.getMessage() + "");
							helper.rollBack();
						} catch (Exception e) {
							Log.d("JWKIM", e.getMessage() + "");
						} finally {
							helper.close();
						}
					}

					// Clearing happens whether or not the upload succeeded, so the result dialog
					// always follows a local save.
					initCheckSheet();
					initInputField();

					AlertDialog dlg = MsgManager.showDialog(mContext,
							String.format(mContext.getString(R.string.msg_save_success_result),
									String.valueOf(ProblemCnt),
									workTime));
					// The summary dialog dismisses itself after 2000 ms through mHandler.
					closeAlert(dlg, 2000);
				}

			};

			task.execute();
		}

	}

	@Override
	public void onSelectedChildNumber(int GroupNum, int ChildNum) {
		this.selectedGroupnum = GroupNum;
		this.selectedChildnum = ChildNum;
	}

	/**
	 * Clears the VIN, model, mileage, note and repair fields, resets the dealer to retail and
	 * zeroes the work times; the sheet is left to initCheckSheet.
	 */
	private void initInputField() {
		etVinNo.setText("");
		etModelName.setText("");
		mYear = "";
		etMileage.setText("");
		etNote.setText("");
		cbRepair.setChecked(false);

		rbRetail.setChecked(true);
		isRetail = true;

		startWork = 0;
		endWork = 0;
	}

	/**
	 * Applies a model record from the server, the local list or a dialog. It stores the ID and
	 * encoded company code, and takes SHEET_CD from the record or, when that is empty, from
	 * DBHelper for the checked dealer button. It then rebuilds the sheet. A null record clears all
	 * model state and reports that no data was found.
	 */
	private void setModelInfo(HashMap<String, String> modelInfo) {

		if (modelInfo != null) {
			etModelName.setText(modelInfo.get("MODEL_NM")); // MODEL_NAME
			Log.i("setModelInfo", modelInfo.get("MODEL_ID"));
			mModelId = modelInfo.get("MODEL_ID"); // MODEL_ID
			mCompCD = modelInfo.get("COMP_CD");

			mSheetCD = (modelInfo.get("SHEET_CD").isEmpty()) ? DBHelper.getSheetCD(mModelId, rbRetail.isChecked() ? "R"
					: "F", mContext) : modelInfo.get("SHEET_CD"); // SHEET_CD

			strModeltext = modelInfo.get("FREE_TEXT");
			initCheckSheet();

			// mPioYn has to be set before createCheckSheet, which passes it to both sheet queries.
			mPioYn = modelInfo.get("PIO_YN");
			Log.e("GSSHIN", "[PIO] : " + modelInfo.get("PIO_YN"));
			Log.e("GSSHIN", "[MAINTENANCE_DAY] : " + modelInfo.get("MAINTENANCE_DAY"));

			createCheckSheet();
		} else {
			etModelName.setText("");
			mModelId = "";
			mCompCD = "";
			mSheetCD = "";
			strModeltext = "";
			initCheckSheet();
			MsgManager.showDialog(mContext, mContext.getString(R.string.msg_not_found_data), null);
		}
	}

	@Override
	public void selectModel(HashMap<String, String> selRow) {

		setModelInfo(selRow);

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("onClick", String.valueOf(which));

		try {
			setModelInfo(modelAdapter.getItem(which));

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			isModelSearch = false;

			modelAdapter = null;
			searchText = "";
			vinModel = "";
			builder = null;
		}catch(Exception e) {
			Log.d("vtran", "Error:onClick: " + e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		onClick(btnLogout);
	}

	private void goMenu() {
		// Calls the platform back handling directly, bypassing the override above.
		super.onBackPressed();
	}

	/**
	 * Reuses mHandler or creates one here; it is called from onPostExecute, so the delayed
	 * dismissal runs on the main thread.
	 */
	private void closeAlert(final AlertDialog dlg, int milliSec) {
		if (mHandler == null) {
			mHandler = new Handler();
		}

		mHandler.postDelayed(new Runnable() {
			public void run() {
				dlg.dismiss();
			}
		}, milliSec);
	}



	//region GPS
	@Override
	public void onLocationChanged(Location location) {
		// The latest reading from either provider replaces the previous one; makeUpLoadData reads
		// it only at save time.
		mLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Asks for a fine-accuracy, high-power, cost-allowed enabled provider to seed mLocation with
	 * its last known position, then subscribes this instance to both GPS and network updates. Any
	 * exception is caught and leaves location capture off; onDestroy removes the subscription.
	 */
	private void startGPS() {
		try {
			Criteria criateria = new Criteria();
			criateria.setAccuracy(Criteria.ACCURACY_FINE);
			criateria.setAltitudeRequired(false);
			criateria.setBearingRequired(false);
			criateria.setCostAllowed(true);
			criateria.setPowerRequirement(Criteria.POWER_HIGH);
			String bestProvider = mLocationManager.getBestProvider(criateria, true);

			Log.i("GSSHIN", "bestProvider : " + bestProvider);

			// May be null when that provider has no stored position; coordinates are then saved
			// empty until an update arrives.
			mLocation = mLocationManager.getLastKnownLocation(bestProvider);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance, this);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, gpsMinTime, gpsMinDistance, this);
		} catch(Exception e) {

		}
	}

	//endregion
}
