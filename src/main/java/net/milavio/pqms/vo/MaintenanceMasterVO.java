/*
 * Holds one maintenance master record as nineteen String fields with plain getters and setters.
 * There is no validation, no defaults and no derived value, and every field is null until a setter
 * is called. Related fields are not kept consistent with each other; for example, modelID and
 * modelName, or the start and end times, are stored independently, so the caller must set them
 * together.
 */
package net.milavio.pqms.vo;

public class MaintenanceMasterVO {

	private String id;
	private String compCode;
	private String modelID;
	private String vinNo;
	/**
	 * Start and end times are separate strings. Nothing here checks their format or that the start
	 * comes before the end.
	 */
	private String workStartTime;
	private String workEndTime;
	private String note;
	private String loginUser;
	private String workDate;
	/**
	 * Spelled delaer in the field, getter and setter alike, matching the detail class.
	 * Property-name lookups depend on that spelling.
	 */
	private String delaer;
	private String workPort;
	private String sheetCode;
	private String repair;
	/**
	 * Held as text, so any arithmetic or comparison needs the caller to parse it. A non-numeric or
	 * empty value is accepted and returned unchanged.
	 */
	private String mileage;
	private String saveYN;
	private String uploadDate;
	/**
	 * A free String flag with no value check, stored exactly as given.
	 */
	private String encYN;
	private String maintenanceDay;
	/**
	 * Kept beside modelID, but setting one never updates the other.
	 */
	private String modelName;
	
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompCode() {
		return compCode;
	}

	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}

	public String getModelID() {
		return modelID;
	}

	public void setModelID(String modelID) {
		this.modelID = modelID;
	}

	public String getVinNo() {
		return vinNo;
	}

	public void setVinNo(String vinNo) {
		this.vinNo = vinNo;
	}

	public String getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(String workStartTime) {
		this.workStartTime = workStartTime;
	}

	public String getWorkEndTime() {
		return workEndTime;
	}

	public void setWorkEndTime(String workEndTime) {
		this.workEndTime = workEndTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}

	public String getWorkDate() {
		return workDate;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	public String getDelaer() {
		return delaer;
	}

	public void setDelaer(String delaer) {
		this.delaer = delaer;
	}

	public String getWorkPort() {
		return workPort;
	}

	public void setWorkPort(String workPort) {
		this.workPort = workPort;
	}

	public String getSheetCode() {
		return sheetCode;
	}

	public void setSheetCode(String sheetCode) {
		this.sheetCode = sheetCode;
	}

	public String getRepair() {
		return repair;
	}

	public void setRepair(String repair) {
		this.repair = repair;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getSaveYN() {
		return saveYN;
	}

	public void setSaveYN(String saveYN) {
		this.saveYN = saveYN;
	}

	public String getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}

	public String getEncYN() {
		return encYN;
	}

	public void setEncYN(String encYN) {
		this.encYN = encYN;
	}

	public String getMaintenanceDay() {
		return maintenanceDay;
	}

	public void setMaintenanceDay(String maintenanceDay) {
		this.maintenanceDay = maintenanceDay;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	
	
}
