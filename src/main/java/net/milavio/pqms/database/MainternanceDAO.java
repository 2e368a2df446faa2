/*
 * Builds SQL text for a two-table maintenance store: one master row per maintenance record, plus
 * detail rows for inspected items. The two create methods give the schema, and the two insert
 * methods fill it by position. Neither INSERT names its columns, so each VALUES list must match
 * the column order of its CREATE TABLE exactly. No method runs a statement; each returns text for
 * a caller to execute, and the master insert also returns the generated row key. Most field values
 * are passed through Base64Util.encode before being quoted.
 */
package net.milavio.pqms.database;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.HashMap;

import net.milavio.common.Base64Util;
import net.milavio.pqms.vo.MaintenanceDetailVO;
import net.milavio.pqms.vo.MaintenanceMasterVO;

public class MainternanceDAO {

	/**
	 * Returns the master table script with 19 TEXT columns and ID as the primary key; the embedded
	 * tabs are only whitespace inside the statement.
	 */
	public static String createTableMaintenanceMaster()
	{
		// Create Table Script
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_MAINTENANCE_MASTER \t");
		sbTable.append("( \t\t\t\t\t\t\t\t\t\t");
		// ID is the only constrained column, so a second insert with the same ID fails when
		// executed.
		sbTable.append("ID \t\t\t\tTEXT PRIMARY KEY,\t\t");
		sbTable.append("COMP_CD \t\tTEXT, \t\t\t\t\t");
		sbTable.append("MODEL_ID \t\tTEXT, \t\t\t\t\t");
		sbTable.append("MODEL_NM \t\tTEXT, \t\t\t\t\t");
		sbTable.append("VIN_NO \t\t\tTEXT, \t\t\t\t\t");
		sbTable.append("WORK_START_TM \tTEXT, \t\t\t\t\t");
		sbTable.append("WORK_END_TM \tTEXT, \t\t\t\t\t");
		sbTable.append("NOTE \t\t\tTEXT, \t\t\t\t\t");
		sbTable.append("LOGIN_USER \t\tTEXT, \t\t\t\t\t");
		sbTable.append("WORK_DATE \t\tTEXT, \t\t\t\t\t");
		sbTable.append("DELAER \t\t    TEXT, \t\t\t\t\t");
		sbTable.append("WORK_PORT \t\tTEXT, \t\t\t\t\t");
		sbTable.append("SHEET_CD \t\tTEXT, \t\t\t\t\t");
		sbTable.append("REPAIR \t\t\tTEXT, \t\t\t\t\t");
		sbTable.append("MILEAGE \t\tTEXT, \t\t\t\t\t");
		sbTable.append("SAVE_YN \t\tTEXT, \t\t\t\t\t");
		sbTable.append("UPLOAD_DATE \tTEXT, \t\t\t\t\t");
		sbTable.append("ENC_YN \t        TEXT, \t\t\t\t\t");
		sbTable.append("MAINTENANCE_DAY TEXT \t\t\t\t\t");
		sbTable.append(") \t\t\t\t\t\t\t\t\t\t");

		return sbTable.toString();
	}

	/**
	 * Returns the detail table script with 20 TEXT columns and no primary key, so any number of
	 * detail rows can carry the same ID value.
	 */
	public static String createTableMaintenanceDetail()
	{
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_MAINTENANCE_DETAIL \t");
		sbTable.append("( \t\t\t\t\t\t\t\t\t\t");
		sbTable.append("ID \t\t\t\tTEXT,\t\t\t\t\t");
		sbTable.append("DEFECT_YN \t\tTEXT,\t\t\t\t\t");
		sbTable.append("VIN\t\t\t\tTEXT,\t\t\t\t\t");
		sbTable.append("MODEL_ID\t\tTEXT,\t\t\t\t\t");
		sbTable.append("COMP_CD\t\t\tTEXT,\t\t\t\t\t");
		sbTable.append("SECTION_CODE \tTEXT, \t\t\t\t\t");
		sbTable.append("ITEM_CODE \t\tTEXT, \t\t\t\t\t");
		sbTable.append("CATEGORY \t\tTEXT, \t\t\t\t\t");
		sbTable.append("ISSUE \t\t\tTEXT, \t\t\t\t\t");
		sbTable.append("PROBLEM \t\tTEXT, \t\t\t\t\t");
		sbTable.append("LOCATION \t\tTEXT, \t\t\t\t\t");
		sbTable.append("PREE_TEXT \t\tTEXT, \t\t\t\t\t");
		sbTable.append("LOGIN_USER \t\tTEXT, \t\t\t\t\t");
		sbTable.append("DELAER \t\t    TEXT, \t\t\t\t\t");
		sbTable.append("WORK_PORT \t\tTEXT, \t\t\t\t\t");
		sbTable.append("WORK_DATE \t\tTEXT, \t\t\t\t\t");
		sbTable.append("SHEET_CD \t\tTEXT, \t\t\t\t\t");
		sbTable.append("SAVE_YN \t\tTEXT, \t\t\t\t\t");
		sbTable.append("INSP_FOUND \t\tTEXT, \t\t\t\t\t");
		sbTable.append("INSP_ACTION \tTEXT \t\t\t\t\t");
		sbTable.append(") \t\t\t\t\t\t\t\t\t\t");

		return sbTable.toString();
	}

	/**
	 * Builds one master INSERT and returns a map holding the generated ID under "key" and the
	 * statement under "sql".
	 */
	public static HashMap<String,String> InsertMaintenanceMaster(MaintenanceMasterVO master) throws SQLiteException
	{
		HashMap<String,String> result = new HashMap<String, String>();

		// The ID is the encoded concatenation of the VIN and the current time in milliseconds,
		// e.g. VIN "ABC" at 1700000000000 ms gives encode("ABC1700000000000"); String.valueOf
		// turns a null VIN into "null" rather than throwing.
		String id = Base64Util.encode(String.valueOf(master.getVinNo()) + String.valueOf(System.currentTimeMillis()));

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("INSERT INTO  TBL_MAINTENANCE_MASTER  \t               \t\t\t\t");
		sbQuery.append("     VALUES (                       \t               \t\t\t\t");
		sbQuery.append("     '" + id + "',                      \t\t\t\t   \t\t\t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getCompCode()) + "',    \t\t\t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getModelID()) + "',     \t\t\t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getModelName()) + "',   \t\t\t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getVinNo()) + "',       \t\t\t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getWorkStartTime()) + "',    \t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getWorkEndTime()) + "',      \t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getNote()) + "', \t");
		sbQuery.append("     '" + Base64Util.encode(master.getLoginUser()) + "', \t\t\t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getWorkDate()) + "', \t\t\t    ");
		sbQuery.append("     '" + Base64Util.encode(master.getDelaer()) + "', \t\t\t\t   \t");
		sbQuery.append("     '" + Base64Util.encode(master.getWorkPort()) + "', \t\t\t\t");
		sbQuery.append("     '" + Base64Util.encode(master.getSheetCode()) + "',                ");
		sbQuery.append("     '" + Base64Util.encode(master.getRepair()) + "',                  \t");
		sbQuery.append("     '" + Base64Util.encode(master.getMileage()) + "',                \t");
		// The last four values fill SAVE_YN with 'N', UPLOAD_DATE with an empty string, ENC_YN
		// with 'Y' and MAINTENANCE_DAY with the encoded maintenance day, in that column order.
		sbQuery.append("     'N', \t\t\t\t\t\t\t\t               \t\t\t\t");
		sbQuery.append("     '',  \t\t\t\t\t\t\t\t               \t\t\t\t");
		sbQuery.append("     'Y',\t  \t\t\t\t\t\t\t               \t\t\t\t");
		sbQuery.append("\t '" + Base64Util.encode(master.getMaintenanceDay()) + "'\t\t\t");
		sbQuery.append("     ); \t\t\t\t\t\t\t\t               \t\t\t\t");

		// Logs the full statement, including every encoded field value.
		Log.i("InsertMaintenanceMaster", sbQuery.toString());

		result.put("key", id);
		result.put("sql", sbQuery.toString());
		return result;
	}

  /**
   * Builds one detail INSERT and returns only the statement text; the ID comes from the VO rather
   * than being generated here.
   */
  public static String InsertMaintenanceDetail(MaintenanceDetailVO detail) throws SQLiteException {

    StringBuilder sbQuery = new StringBuilder();
    sbQuery.append("INSERT INTO  TBL_MAINTENANCE_DETAIL \t\t\t      \t\t\t\t\t");
    sbQuery.append("     VALUES (                      \t\t\t          \t\t\t\t\t");
    // ID and DEFECT_YN are inserted as given, without encoding, unlike the other filled columns.
    sbQuery.append("     '" + detail.getId() + "',                           \t\t\t\t\t");
    sbQuery.append("     '" + detail.getDefectYN() + "',                      \t\t\t\t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getVinNo()) + "',      \t\t\t\t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getModelID()) + "',    \t\t\t\t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getCompCode()) + "',   \t\t\t\t\t");
    // This empty string fills SECTION_CODE; removing it would shift every later value one column
    // to the left.
    sbQuery.append(" \t '',\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getItemCode()) + "',             \t\t");
    // These four empty strings fill CATEGORY, ISSUE, PROBLEM and LOCATION in turn.
    sbQuery.append(" \t '',\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
    sbQuery.append(" \t '',\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
    sbQuery.append(" \t '',\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
    sbQuery.append(" \t '',\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
    // This value fills the PREE_TEXT column.
    sbQuery.append("     '" + Base64Util.encode(detail.getFreeText()) + "', \t");
    sbQuery.append("     '" + Base64Util.encode(detail.getLoginUser()) + "', \t\t\t\t  \t");
    sbQuery.append("     '" + Base64Util.encode(detail.getDelaer()) + "', \t\t\t\t  \t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getWorkPort()) + "', \t\t\t\t  \t");
    sbQuery.append("     '" + Base64Util.encode(detail.getWorkDate()) + "', \t\t\t  \t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getSheetCode()) + "', \t          \t\t");
    // SAVE_YN starts as 'N' for every new detail row.
    sbQuery.append("     'N',\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getInspFound()) + "', \t          \t\t");
    sbQuery.append("     '" + Base64Util.encode(detail.getInspAction()) + "' \t          \t\t");
    sbQuery.append("\t ); \t\t\t\t\t\t\t\t\t          \t\t\t\t\t");


    Log.i("InsertMaintenanceDetail", sbQuery.toString());
    return sbQuery.toString();
  }
}
