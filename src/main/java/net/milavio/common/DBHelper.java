/*
 * Creates the SQLite schema on first open and is the data layer the screens use. Writes go through
 * the static connection that open() stores. So open() must run before beginTran, the Insert
 * methods or updateQuery, and each transaction is closed by either endTran or rollBack. Reads are
 * static, and each one opens and closes its own helper through select, so reads work without
 * open(). Codes that the screens hold encoded are decoded before they reach a WHERE clause and are
 * encoded again on the way out.
 */
package net.milavio.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.milavio.pqms.ChildDTO;
import net.milavio.pqms.GroupDTO;
import net.milavio.pqms.database.MainternanceDAO;

/**
 * The app's local database: the saved inspections, the maintenance records, and the reference
 * data (models, sheets, sections, items, defect codes) that the organisation's server provides.
 * Reference codes are stored plain; SHEET_CD, COMP_CD and section codes are handed out
 * Base64-encoded, the form the screens hold them in.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The database that open() opened. updateQuery runs on it.
	 */
	private static SQLiteDatabase mDB;

	public DBHelper(Context context) {
		// The version is 1 and onUpgrade is empty. onCreate runs only when pqms.db does not exist
		// yet, so the schema below is built once per install.
		super(context, "pqms.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// TBL_INSPECTION_MASTER is keyed by the ID that InsertInspectionMaseter makes.
		// TBL_INSPECTION_DETAIL and TBL_INSPECTION_PHOTO have no key and point to a master through
		// their own ID column.
		db.execSQL("CREATE TABLE TBL_INSPECTION_MASTER (ID TEXT PRIMARY KEY, SHEET_CD TEXT, COMP_CD TEXT, MODEL_ID TEXT, "
				+ "MODEL_NM TEXT, VIN_NO TEXT, WORK_STR_TIME TEXT, WORK_END_TIME TEXT, RMK TEXT, USER_ID TEXT, DEALER TEXT, "
				+ "PORT_CD TEXT, INSPECTION_DATE TEXT, REPAIR_YN TEXT, MILE_AGE TEXT, LATITUDE TEXT, LONGITUDE TEXT, "
				+ "WORK_TYPE TEXT, SAVE_YN TEXT, UPLOAD_DATE TEXT)");
		db.execSQL("CREATE TABLE TBL_INSPECTION_DETAIL (ID TEXT, VIN_NO TEXT, SECTION_CD TEXT, ITEM_CD TEXT, CATEGORY_CD TEXT, "
				+ "ISSUE_CD TEXT, PROBLEM_CD TEXT, LOCATION_CD TEXT, DEFECT_NOTE TEXT, USER_ID TEXT, DEALER TEXT, PORT_CD TEXT, "
				+ "INSPECTION_DATE TEXT, MODEL_ID TEXT, COMP_CD TEXT, DEFECT_YN TEXT, SHEET_CD TEXT, SAVE_YN TEXT)");
		db.execSQL("CREATE TABLE TBL_INSPECTION_PHOTO (ID TEXT, GROUP_ID TEXT, ITEM_ID TEXT, IMG_URI TEXT, SAVE_YN TEXT)");
		// The maintenance DDL comes from MainternanceDAO. getWorkList and getWorkListDetail read
		// TBL_MAINTENANCE_MASTER and TBL_MAINTENANCE_DETAIL, so columns they name, such as ENC_YN,
		// DELAER and SECTION_CODE, must match it.
		db.execSQL(MainternanceDAO.createTableMaintenanceMaster());
		db.execSQL(MainternanceDAO.createTableMaintenanceDetail());
		// The reference tables hold their codes as plain text. The PIO_YN column of TBL_MODEL and
		// of TBL_ITEM drives the item filter in getSheetGroup and getSheetChild.
		db.execSQL("CREATE TABLE TBL_MODEL (MODEL_ID TEXT, MODEL_CD TEXT, MODEL_NM TEXT, VIN_PREFIX TEXT, COMP_CD TEXT, "
				+ "FREE_TEXT TEXT, PIO_YN TEXT, MAINTENANCE_DAY TEXT)");
		db.execSQL("CREATE TABLE TBL_MODEL_SHEET (MODEL_ID TEXT, DEALER TEXT, SHEET_CD TEXT)");
		db.execSQL("CREATE TABLE TBL_SECTION (SHEET_CD TEXT, SECTION_CD TEXT, SECTION_NM TEXT, SECT TEXT, SORT_NO INTEGER)");
		db.execSQL("CREATE TABLE TBL_ITEM (SHEET_CD TEXT, SECTION_CD TEXT, ITEM_CD TEXT, ITEM_NM TEXT, CHECK_TEXT TEXT, "
				+ "VIEW_TYPE INTEGER, DEFECT_TYPE INTEGER, PHOTO_YN TEXT, REQ_YN TEXT, FOLD_YN TEXT, PDF_FILE TEXT, "
				+ "PIO_YN TEXT, SORT_NO INTEGER)");
		db.execSQL("CREATE TABLE TBL_DEFECT_CODE (SECT TEXT, DEFECT_TYPE INTEGER, DEFECT_CD TEXT, DEFECT_NM TEXT, "
				+ "CATEGORY_CD TEXT, ISSUE_CD TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the writable database in the static mDB, which every DBHelper instance shares. The
	 * transaction and insert methods act on it whichever instance calls them.
	 */
	public void open() {
		mDB = getWritableDatabase();
	}

	/**
	 * Each beginTran needs a matching endTran or rollBack on the same thread, following
	 * SQLiteDatabase transaction rules.
	 */
	public void beginTran() {
		mDB.beginTransaction();
	}

	/**
	 * Commits the transaction.
	 */
	public void endTran() {
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}

	/**
	 * Ends the transaction without marking it successful, so SQLite undoes every write made since
	 * beginTran.
	 */
	public void rollBack() {
		mDB.endTransaction();
	}

	/**
	 * Runs the statement on mDB exactly as given, with no bound arguments. mDB is null until
	 * open() has run, so calling this earlier throws NullPointerException.
	 */
	public static void updateQuery(String sql) {
		mDB.execSQL(sql);
	}

	/**
	 * Returns the new master's ID, made as MainternanceDAO makes its key.
	 */
	public String InsertInspectionMaseter(String sheetCd, String compCd, String modelId, String modelNm, String vinNo,
			String startTime, String endTime, String remark, String userId, String dealer, String portCd,
			String workDate, String repairYn, String mileage, String latitude, String longitude, String workType) {
		// The key is the Base64 of the VIN followed by System.currentTimeMillis(). Two saves of
		// one VIN in the same millisecond give the same ID, and insertOrThrow then fails on the
		// primary key.
		String id = Base64Util.encode(vinNo + System.currentTimeMillis());
		// SAVE_YN starts as N. insertOrThrow raises SQLException instead of returning -1, so a
		// caller inside beginTran can roll back.
		mDB.insertOrThrow("TBL_INSPECTION_MASTER", null, values("ID", id, "SHEET_CD", sheetCd, "COMP_CD", compCd,
				"MODEL_ID", modelId, "MODEL_NM", modelNm, "VIN_NO", vinNo, "WORK_STR_TIME", startTime, "WORK_END_TIME",
				endTime, "RMK", remark, "USER_ID", userId, "DEALER", dealer, "PORT_CD", portCd, "INSPECTION_DATE",
				workDate, "REPAIR_YN", repairYn, "MILE_AGE", mileage, "LATITUDE", latitude, "LONGITUDE", longitude,
				"WORK_TYPE", workType, "SAVE_YN", "N"));
		return id;
	}

	/**
	 * ID is the master ID returned by InsertInspectionMaseter. No foreign key ties the photo row
	 * to that master.
	 */
	public void InsertInspectionPhoto(String masterId, String groupId, String itemId, String imgUri) {
		mDB.insertOrThrow("TBL_INSPECTION_PHOTO", null,
				values("ID", masterId, "GROUP_ID", groupId, "ITEM_ID", itemId, "IMG_URI", imgUri, "SAVE_YN", "N"));
	}

	public void InsertInspectionDetail(String masterId, String vinNo, String sectionCd, String itemCd, String categoryCd,
			String issueCd, String problemCd, String locationCd, String note, String userId, String dealer,
			String portCd, String workDate, String modelId, String compCd, String defectYn, String sheetCd) {
		// Codes are stored as passed. sectionCd and sheetCd must be the plain codes, not the
		// encoded form that GroupDTO and getSheetCD hand out, or the joins in getWorkListDetail on
		// SHEET_CD and SECTION_CD find no names.
		mDB.insertOrThrow("TBL_INSPECTION_DETAIL", null, values("ID", masterId, "VIN_NO", vinNo, "SECTION_CD", sectionCd,
				"ITEM_CD", itemCd, "CATEGORY_CD", categoryCd, "ISSUE_CD", issueCd, "PROBLEM_CD", problemCd,
				"LOCATION_CD", locationCd, "DEFECT_NOTE", note, "USER_ID", userId, "DEALER", dealer, "PORT_CD", portCd,
				"INSPECTION_DATE", workDate, "MODEL_ID", modelId, "COMP_CD", compCd, "DEFECT_YN", defectYn, "SHEET_CD",
				sheetCd, "SAVE_YN", "N"));
	}

	/**
	 * Models whose VIN prefix starts with vinPrefix ("" gives all), filtered on code or name.
	 * SHEET_CD is "", so the caller takes the sheet of the chosen dealer.
	 */
	public static ArrayList<HashMap<String, String>> getVinModelList(String vinPrefix, String searchText, Context context) {
		// The ? || '%' forms build the LIKE patterns in SQL, so the arguments stay bound. A
		// searchText of '' matches every model, and a '%' or '_' typed in either text acts as a
		// wildcard.
		ArrayList<HashMap<String, String>> rows = select(context,
				"SELECT MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, FREE_TEXT, PIO_YN, MAINTENANCE_DAY FROM TBL_MODEL "
						+ "WHERE VIN_PREFIX LIKE ? || '%' AND (MODEL_CD LIKE '%' || ? || '%' OR MODEL_NM LIKE '%' || ? || '%') "
						+ "ORDER BY MODEL_CD", vinPrefix, searchText, searchText);
		for (HashMap<String, String> row : rows) {
			// COMP_CD leaves encoded, like the other codes the screens carry.
			row.put("COMP_CD", Base64Util.encode(row.get("COMP_CD")));
			row.put("SHEET_CD", "");
		}
		return rows;
	}

	/**
	 * The model's sheet for dealer R (retail) or F (fleet), encoded; "" when there is none.
	 */
	public static String getSheetCD(String modelId, String dealer, Context context) {
		ArrayList<HashMap<String, String>> rows = select(context,
				"SELECT SHEET_CD FROM TBL_MODEL_SHEET WHERE MODEL_ID=? AND DEALER=?", modelId, dealer);
		// Only the first row counts. For example, model M100 with dealer F gives the encoded form
		// of S110.
		return rows.isEmpty() ? "" : Base64Util.encode(rows.get(0).get("SHEET_CD"));
	}

	/**
	 * The sheet's sections in order, those with items kept for the vehicle.
	 */
	public static ArrayList<GroupDTO> getSheetGroup(String sheetCd, Context context, String pioYn) {
		ArrayList<GroupDTO> groups = new ArrayList<GroupDTO>();
		// The EXISTS clause drops a section that has no item left after the PIO filter, so no
		// empty group reaches the screen. For example, with pioYn N the PIO section of sheet S200,
		// whose only item is a PIO item, is left out.
		for (HashMap<String, String> row : select(context, "SELECT SECTION_CD, SECTION_NM, SECT FROM TBL_SECTION S "
				+ "WHERE SHEET_CD=? AND EXISTS (SELECT 1 FROM TBL_ITEM I WHERE I.SHEET_CD=S.SHEET_CD "
				+ "AND I.SECTION_CD=S.SECTION_CD AND " + PIO_FILTER + ") ORDER BY SORT_NO",
				Base64Util.decode(sheetCd), pio(pioYn))) {
			// The section code goes into the GroupDTO id encoded, and getSheetChild decodes it
			// again for its own query.
			groups.add(new GroupDTO(Base64Util.encode(row.get("SECTION_CD")), row.get("SECTION_NM"), row.get("SECT")));
		}
		return groups;
	}

	/**
	 * Each group's items in order. Items for PIO vehicles are kept only when the model's PIO_YN is
	 * "Y".
	 */
	public static ArrayList<ArrayList<ChildDTO>> getSheetChild(String sheetCd, ArrayList<GroupDTO> groups,
			Context context, String pioYn) {
		// Returns one list per group in the same order, so children.get(i) belongs to
		// groups.get(i). A group with no matching item gets an empty list.
		ArrayList<ArrayList<ChildDTO>> children = new ArrayList<ArrayList<ChildDTO>>();
		for (GroupDTO group : groups) {
			ArrayList<ChildDTO> items = new ArrayList<ChildDTO>();
			// ROWID gives each ChildDTO a row-unique id, since the same ITEM_CD repeats across
			// sheets.
			for (HashMap<String, String> row : select(context, "SELECT ROWID AS ROW_ID, * FROM TBL_ITEM I "
					+ "WHERE SHEET_CD=? AND SECTION_CD=? AND " + PIO_FILTER + " ORDER BY SORT_NO",
					Base64Util.decode(sheetCd), Base64Util.decode(group.getId()), pio(pioYn))) {
				// Long.parseLong and Integer.parseInt throw NumberFormatException when VIEW_TYPE
				// or DEFECT_TYPE is NULL, because select turns NULL into "".
				items.add(new ChildDTO(Long.parseLong(row.get("ROW_ID")), row.get("ITEM_CD"), row.get("ITEM_NM"),
						row.get("CHECK_TEXT"), Integer.parseInt(row.get("VIEW_TYPE")),
						Integer.parseInt(row.get("DEFECT_TYPE")), "Y".equals(row.get("PHOTO_YN")),
						"Y".equals(row.get("REQ_YN")), "Y".equals(row.get("FOLD_YN")), row.get("PDF_FILE")));
			}
			children.add(items);
		}
		return children;
	}

	/**
	 * An item passes when its PIO_YN is not Y (NULL counts as N) or when the bound argument is Y.
	 * For example, a PIO item with a model PIO_YN of N gives 'Y'<>'Y' false and 'N'='Y' false, so
	 * the item is dropped.
	 */
	private static final String PIO_FILTER = "(IFNULL(I.PIO_YN, 'N')<>'Y' OR ?='Y')";

	/**
	 * Maps anything other than exactly "Y", null included, to "N", so the bound argument is never
	 * null.
	 */
	private static String pio(String pioYn) {
		return "Y".equals(pioYn) ? "Y" : "N";
	}

	/**
	 * The section's defect codes: 1 categories, 2 issues of the category, 3 problems of the
	 * category and issue, 4 locations; text filters on the name.
	 */
	public static ArrayList<HashMap<String, String>> getDefectList(int type, String text, Context context, String sect,
			String categoryCd, String issueCd) {
		// type is bound as text, and SQLite converts it to a number when comparing it with the
		// INTEGER DEFECT_TYPE column. A text of '' matches every name.
		String sql = "SELECT DEFECT_CD, DEFECT_NM FROM TBL_DEFECT_CODE WHERE SECT=? AND DEFECT_TYPE=? "
				+ "AND DEFECT_NM LIKE '%' || ? || '%'";
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(sect, String.valueOf(type), text));
		// Issues (type 2) are narrowed by category, and problems (type 3) by both category and
		// issue. Categories and locations depend only on SECT. For example, type 3 with C1 and S1
		// in BODY gives P1 and P2.
		if (type == 2 || type == 3) {
			sql += " AND CATEGORY_CD=?";
			args.add(categoryCd);
		}
		if (type == 3) {
			sql += " AND ISSUE_CD=?";
			args.add(issueCd);
		}
		// The argument array keeps the order in which the ? marks were appended.
		return select(context, sql, args.toArray(new String[0]));
	}

	/**
	 * The saved work of one type, newest first: ID, DATE (yyyyMMdd), DELAER, VIN, MODEL, CNT (the
	 * defects) and UP_YN. "M" reads the maintenance records, decoded where ENC_YN is 'Y'.
	 */
	public static ArrayList<HashMap<String, String>> getWorkList(Context context, String type) {
		// Any type but M reads the inspections of that WORK_TYPE. type must not be null, because
		// equals is called on it.
		if (!type.equals("M")) {
			// CNT counts only the detail rows with DEFECT_YN Y, so a master with no defects shows
			// 0. Ordering by ROWID DESC puts the latest insert first.
			return select(context, "SELECT ID, INSPECTION_DATE AS DATE, DEALER AS DELAER, VIN_NO AS VIN, "
					+ "MODEL_NM AS MODEL, (SELECT COUNT(*) FROM TBL_INSPECTION_DETAIL D WHERE D.ID=M.ID "
					+ "AND D.DEFECT_YN='Y') AS CNT, SAVE_YN AS UP_YN FROM TBL_INSPECTION_MASTER M "
					+ "WHERE WORK_TYPE=? ORDER BY M.ROWID DESC", type);
		}
		ArrayList<HashMap<String, String>> rows = select(context, "SELECT ID, WORK_DATE AS DATE, DELAER, "
				+ "VIN_NO AS VIN, MODEL_NM AS MODEL, (SELECT COUNT(*) FROM TBL_MAINTENANCE_DETAIL D WHERE D.ID=M.ID "
				+ "AND D.DEFECT_YN='Y') AS CNT, SAVE_YN AS UP_YN, ENC_YN FROM TBL_MAINTENANCE_MASTER M "
				+ "ORDER BY M.ROWID DESC");
		for (HashMap<String, String> row : rows) {
			// ENC_YN is never null here, because select reads NULL as "". A row without the flag
			// is returned exactly as stored.
			if (row.get("ENC_YN").equals("Y")) {
				decode(row, "DATE", "DELAER", "VIN", "MODEL");
			}
		}
		return rows;
	}

	/**
	 * The master's detail rows: DEFECT_YN (NG for a defect), SECTION, ITEM_NM and the names of the
	 * category, issue, problem and location.
	 */
	public static ArrayList<HashMap<String, String>> getWorkListDetail(Context context, String id, String type) {
		if (!type.equals("M")) {
			return select(context, "SELECT CASE D.DEFECT_YN WHEN 'Y' THEN 'NG' ELSE 'OK' END AS DEFECT_YN, "
					+ "S.SECTION_NM AS SECTION, I.ITEM_NM, C1.DEFECT_NM AS CATEGORY, C2.DEFECT_NM AS ISSUE, "
					+ "C3.DEFECT_NM AS PROBLEM, C4.DEFECT_NM AS LOCATION FROM TBL_INSPECTION_DETAIL D "
					+ "LEFT JOIN TBL_SECTION S ON S.SHEET_CD=D.SHEET_CD AND S.SECTION_CD=D.SECTION_CD "
					+ "LEFT JOIN TBL_ITEM I ON I.SHEET_CD=D.SHEET_CD AND I.SECTION_CD=D.SECTION_CD AND I.ITEM_CD=D.ITEM_CD "
					+ "LEFT JOIN TBL_DEFECT_CODE C1 ON C1.SECT=S.SECT AND C1.DEFECT_TYPE=1 AND C1.DEFECT_CD=D.CATEGORY_CD "
					+ "LEFT JOIN TBL_DEFECT_CODE C2 ON C2.SECT=S.SECT AND C2.DEFECT_TYPE=2 AND C2.DEFECT_CD=D.ISSUE_CD "
					+ "AND C2.CATEGORY_CD=D.CATEGORY_CD "
					+ "LEFT JOIN TBL_DEFECT_CODE C3 ON C3.SECT=S.SECT AND C3.DEFECT_TYPE=3 AND C3.DEFECT_CD=D.PROBLEM_CD "
					+ "AND C3.CATEGORY_CD=D.CATEGORY_CD AND C3.ISSUE_CD=D.ISSUE_CD "
					+ "LEFT JOIN TBL_DEFECT_CODE C4 ON C4.SECT=S.SECT AND C4.DEFECT_TYPE=4 AND C4.DEFECT_CD=D.LOCATION_CD "
					+ "WHERE D.ID=? ORDER BY D.ROWID", id);
		}
		// Maintenance details keep their own text instead of joining the reference tables, and
		// these columns are decoded with no ENC_YN check.
		ArrayList<HashMap<String, String>> rows = select(context, "SELECT CASE DEFECT_YN WHEN 'Y' THEN 'NG' ELSE 'OK' "
				+ "END AS DEFECT_YN, SECTION_CODE AS SECTION, ITEM_CODE AS ITEM_NM, CATEGORY, ISSUE, PROBLEM, LOCATION "
				+ "FROM TBL_MAINTENANCE_DETAIL WHERE ID=? ORDER BY ROWID", id);
		for (HashMap<String, String> row : rows) {
			decode(row, "SECTION", "ITEM_NM", "CATEGORY", "ISSUE", "PROBLEM", "LOCATION");
		}
		return rows;
	}

	/**
	 * Replaces each listed value in place. A key missing from the row reads as null and becomes
	 * "".
	 */
	private static void decode(HashMap<String, String> row, String... keys) {
		for (String key : keys) {
			row.put(key, Base64Util.decode(row.get(key)));
		}
	}

	/**
	 * Takes names and values in alternating order. An odd count throws
	 * ArrayIndexOutOfBoundsException when the last name has no value after it.
	 */
	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/**
	 * The rows of a query as maps by column name; NULL reads as "".
	 */
	private static ArrayList<HashMap<String, String>> select(Context context, String sql, String... args) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// A fresh helper per call keeps reads off mDB, so reads do not depend on open() and close
		// their own connection before returning.
		DBHelper helper = new DBHelper(context);
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Every column comes back as text through getString, so INTEGER values are read as
				// decimal strings.
				row.put(c.getColumnName(i), c.isNull(i) ? "" : c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		helper.close();
		return rows;
	}
}
