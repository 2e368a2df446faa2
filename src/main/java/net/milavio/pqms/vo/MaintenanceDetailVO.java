/*
 * Holds one detail line of a maintenance record as plain String fields, each read and written
 * through a matching getter and setter with no checks, defaults or conversion. Every field is null
 * until set, and nothing here ties fields to one another, so callers decide which ones are filled.
 * Several fields share names with MaintenanceMasterVO: id, vinNo, modelID, compCode, loginUser,
 * delaer, workPort, workDate, sheetCode and saveYN.
 */
package net.milavio.pqms.vo;

public class MaintenanceDetailVO {

	private String id;
	private String vinNo;
	private String modelID;
	private String compCode;
	private String sectionCode;
	private String itemCode;
	private String category;
	private String issue;
	private String problem;
	private String location;
	private String inspFound;
	private String inspAction;
	private String freeText;
	private String loginUser;
	/**
	 * The field, getter and setter all use the spelling delaer. Any code that finds the property
	 * through its getter name depends on that exact spelling, so renaming one part means renaming
	 * all three.
	 */
	private String delaer;
	private String workPort;
	/**
	 * Stored as text with no format enforced here. Any parsing or date checks are left to the code
	 * that fills or reads it.
	 */
	private String workDate;
	private String sheetCode;
	/**
	 * Kept as a String, not a boolean. Nothing here limits it to particular values, so any text,
	 * or null, is stored and returned as given.
	 */
	private String saveYN;
	/**
	 * Like saveYN, this is a free String with no value check. Readers should compare it as text
	 * rather than assume only two possible values.
	 */
	private String defectYN;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getDefectYN() {
		return defectYN;
	}
	public void setDefectYN(String defectYN) {
		this.defectYN = defectYN;
	}
	public String getVinNo() {
		return vinNo;
	}
	public void setVinNo(String vinNo) {
		this.vinNo = vinNo;
	}
	public String getModelID() {
		return modelID;
	}
	public void setModelID(String modelID) {
		this.modelID = modelID;
	}
	public String getCompCode() {
		return compCode;
	}
	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}
	public String getSectionCode() {
		return sectionCode;
	}
	public void setSectionCode(String sectionCode) {
		this.sectionCode = sectionCode;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}
	public String getProblem() {
		return problem;
	}
	public void setProblem(String problem) {
		this.problem = problem;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getFreeText() {
		return freeText;
	}
	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}
	public String getLoginUser() {
		return loginUser;
	}
	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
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
	public String getWorkDate() {
		return workDate;
	}
	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}
	public String getSheetCode() {
		return sheetCode;
	}
	public void setSheetCode(String sheetCode) {
		this.sheetCode = sheetCode;
	}
	public String getSaveYN() {
		return saveYN;
	}
	public void setSaveYN(String saveYN) {
		this.saveYN = saveYN;
	}
	public String getInspFound() {
		return inspFound;
	}
	public void setInspFound(String inspFound) {
		this.inspFound = inspFound;
	}
	public String getInspAction() {
		return inspAction;
	}
	public void setInspAction(String inspAction) {
		this.inspAction = inspAction;
	}
	
	
}
