/*
 * Carries one section from DBHelper.getSheetGroup to the sheet. getSheetChild decodes its id, and
 * getDefectList selects codes by its sect.
 */
package net.milavio.pqms;

/**
 * One section of the check sheet.
 */
public class GroupDTO {
	private String id;
	private String name;
	private String sect;

	/**
	 * @param id the section code, Base64-encoded
	 * @param sect the section's defect-code group
	 */
	public GroupDTO(String id, String name, String sect) {
		this.id = id;
		this.name = name;
		this.sect = sect;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSect() {
		return sect;
	}
}
