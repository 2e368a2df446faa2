/*
 * Holds an item's fixed settings, read from TBL_ITEM by DBHelper.getSheetChild, together with the
 * state the inspector changes on the sheet. That state is the checkbox, whether the defect view is
 * open, the four defect codes with their names, a note and the photos. The fixed settings have
 * only getters. The entered state starts empty and changes through setters, and setDefct picks the
 * code level by number.
 */
package net.milavio.pqms;

import java.util.ArrayList;

import net.milavio.common.photo;

/**
 * One item of the check sheet and what the inspector entered for it.
 */
public class ChildDTO {
	/**
	 * The TBL_ITEM ROWID, which is unique across sheets where itemCode is not.
	 */
	private long id;
	private String itemCode;
	private String itemName;
	private String checkText;
	/**
	 * 1 and 2 show the checkbox, 3 and 4 (a bold title) show the name alone.
	 */
	private int viewType;
	/**
	 * 0 no entry, 1 photo only, 2 defect codes, 3 note, 4 defect codes and note.
	 */
	private int defectType;
	private boolean photoYN;
	private boolean reqYN;
	/**
	 * Whether the defect view folds with the checkbox.
	 */
	private boolean foldYN;
	/**
	 * Never null, because the longer constructor maps a null file to "".
	 */
	private String pdfFile = "";

	/**
	 * None of the entered state is loaded from the database, so every new ChildDTO starts
	 * unchecked, with no codes, note or photos.
	 */
	private boolean checkboxSelected = false;
	/**
	 * True means the defect view is shown.
	 */
	private boolean fold;
	/**
	 * The ID fields hold plain DEFECT_CD values, and the name fields hold their DEFECT_NM. ""
	 * means nothing has been chosen.
	 */
	private String categoryID = "";
	private String categoryName = "";
	private String issueID = "";
	private String issueName = "";
	private String problemID = "";
	private String problemName = "";
	private String locationID = "";
	private String locationName = "";
	private String note = "";
	private ArrayList<photo> defectPhotoList = new ArrayList<photo>();

	public ChildDTO(long id, String itemCode, String itemName, String checkText, int viewType, int defectType,
			boolean photoYN, boolean reqYN, boolean foldYN) {
		this.id = id;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.checkText = checkText;
		this.viewType = viewType;
		this.defectType = defectType;
		this.photoYN = photoYN;
		this.reqYN = reqYN;
		this.foldYN = foldYN;
		// a view that does not fold with the checkbox shows from the start
		this.fold = !foldYN;
	}

	public ChildDTO(long id, String itemCode, String itemName, String checkText, int viewType, int defectType,
			boolean photoYN, boolean reqYN, boolean foldYN, String pdfFile) {
		// Delegates first, so fold is set the same way by both constructors.
		this(id, itemCode, itemName, checkText, viewType, defectType, photoYN, reqYN, foldYN);
		this.pdfFile = pdfFile == null ? "" : pdfFile;
	}

	public long getId() {
		return id;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getCheckText() {
		return checkText;
	}

	public int getViewType() {
		return viewType;
	}

	public int getDefectType() {
		return defectType;
	}

	public boolean getPhotoYN() {
		return photoYN;
	}

	public boolean getReqYN() {
		return reqYN;
	}

	public boolean getfoldYN() {
		return foldYN;
	}

	public String getPdfFile() {
		return pdfFile;
	}

	public boolean isCheckboxSelected() {
		return checkboxSelected;
	}

	public void setCheckboxSelected(boolean checkboxSelected) {
		this.checkboxSelected = checkboxSelected;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Sets the code and the name together. Setting a category does not clear a chosen issue or
	 * problem, even though getDefectList ties those to their category.
	 */
	public void setCategory(String cd, String nm) {
		categoryID = cd;
		categoryName = nm;
	}

	public String getIssueID() {
		return issueID;
	}

	public String getIssueName() {
		return issueName;
	}

	public void setIssue(String cd, String nm) {
		issueID = cd;
		issueName = nm;
	}

	public String getProblemID() {
		return problemID;
	}

	public String getProblemName() {
		return problemName;
	}

	public void setProblem(String cd, String nm) {
		problemID = cd;
		problemName = nm;
	}

	public String getLocationID() {
		return locationID;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocation(String cd, String nm) {
		locationID = cd;
		locationName = nm;
	}

	/**
	 * Sets the code that a pop-up chose: 1 category, 2 issue, 3 problem, 4 location.
	 */
	public void setDefct(String cd, String nm, int type) {
		// Any other type is ignored and changes nothing.
		switch (type) {
		case 1:
			setCategory(cd, nm);
			break;
		case 2:
			setIssue(cd, nm);
			break;
		case 3:
			setProblem(cd, nm);
			break;
		case 4:
			setLocation(cd, nm);
			break;
		}
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public ArrayList<photo> getDefectPhotoList() {
		return defectPhotoList;
	}

	/**
	 * Stores the caller's list itself, so later changes on either side are shared. null is
	 * accepted, and getPhotoCount then gives 0.
	 */
	public void setDefectPhotoList(ArrayList<photo> defectPhotoList) {
		this.defectPhotoList = defectPhotoList;
	}

	public int getPhotoCount() {
		return defectPhotoList == null ? 0 : defectPhotoList.size();
	}

	public void addDefectPhotoList(photo defectPhoto) {
		// Recreates the list if setDefectPhotoList left it null.
		if (defectPhotoList == null) {
			defectPhotoList = new ArrayList<photo>();
		}
		defectPhotoList.add(defectPhoto);
	}

	public void removeDefectPhoto(int index) {
		// index must be within the list, or ArrayList.remove throws IndexOutOfBoundsException.
		defectPhotoList.remove(index);
	}
}
