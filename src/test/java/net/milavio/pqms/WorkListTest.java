/*
 * Checks that the work list activity, opened with a "Type" extra, lists only the stored records of
 * that type, with their codes decoded for display. It also checks that tapping a row opens a
 * "Detail" dialog that lists that record's items. Each test writes its rows into the database
 * first, then builds the activity through Robolectric and reads the adapter's views cell by cell.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.pqms.audit.R;
import net.milavio.pqms.database.MainternanceDAO;
import net.milavio.pqms.vo.MaintenanceDetailVO;
import net.milavio.pqms.vo.MaintenanceMasterVO;
import net.milavio.pqms.worklist.WorkListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The work lists of saved inspections, audits and maintenance records.
 */
public class WorkListTest extends AppTestBase {

	/**
	 * Inserts one master and two details linked by the returned id: an exterior item whose defect
	 * flag follows defect, and an interior item that holds only free text and no defect.
	 */
	private String saveInspection(DBHelper helper, String vin, String dealer, String type, boolean defect) {
		String id = helper.InsertInspectionMaseter("S100", "KMA", "M100", "Picanto", vin, "20261215090000",
				"20261215091000", "", "U01", dealer, "BR", "20261215", "N", "", "", "", type);
		helper.InsertInspectionDetail(id, vin, "EXT", "I01", "C1", "S1", "P2", "L2", "", "U01", dealer, "BR",
				"20261215", "M100", "KMA", defect ? "Y" : "N", "S100");
		helper.InsertInspectionDetail(id, vin, "INT", "I03", "", "", "", "", "Clean", "U01", dealer, "BR", "20261215",
				"M100", "KMA", "N", "S100");
		return id;
	}

	/**
	 * setup() takes the activity through create, start and resume, so the assertions see the list
	 * of a running activity.
	 */
	private WorkListActivity open(String type) {
		return Robolectric.buildActivity(WorkListActivity.class, new Intent().putExtra("Type", type)).setup().get();
	}

	/**
	 * Joins each id's text with "|" so that one assertion covers a whole row. The separator goes
	 * in only once some text is held, so after a non-empty first cell each empty cell still adds
	 * one, as in "OK|Interior|Seats||||".
	 */
	private static String cells(View row, int... ids) {
		StringBuilder cells = new StringBuilder();
		for (int id : ids) {
			cells.append(cells.length() == 0 ? "" : "|").append(text(row, id));
		}
		return cells.toString();
	}

	/**
	 * Clicks the row at position, passing position as its id too, and lets idle() run the click.
	 * It then returns the list inside the fragment tagged "Detail"; if no such fragment was shown,
	 * detail is null and the call fails.
	 */
	private static ListView tapRow(WorkListActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		rows.performItemClick(null, position, position);
		idle();
		DialogFragment detail = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Detail");
		return (ListView) detail.getDialog().findViewById(R.id.listView1);
	}

	@Test
	public void inspectionListShowsEachSheetAndItsDetail() {
		DBHelper helper = new DBHelper(app);
		helper.open();
		helper.beginTran();
		String sent = saveInspection(helper, "KNAB2345678901234", "R", "I", true);
		saveInspection(helper, "KNAB2345678901235", "F", "I", false);
		saveInspection(helper, "KNAB2345678901236", "R", "A", true);
		DBHelper.updateQuery("UPDATE TBL_INSPECTION_MASTER SET SAVE_YN='Y' WHERE ID='" + sent + "'");
		helper.endTran();
		helper.close();

		WorkListActivity list = open("I");
		assertEquals("PDI Inspection", text(list.getWindow().getDecorView(), R.id.tvTitle));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The type A sheet is left out here; it is listed alone under "A" at the end.
		assertEquals(2, rows.getAdapter().getCount());
		int[] columns = { R.id.tbx_date, R.id.tbx_delaer, R.id.tbx_vin, R.id.tbx_model, R.id.tbx_defect_yn, R.id.tbx_defect_cnt };
		// Row 0 is the second sheet inserted and row 1 the first. Dealer F shows as Other and R as
		// Retail, and the count is the number of details flagged Y (0 here, 1 below).
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("12/15/2026|Other|KNAB2345678901235|Picanto|N|0", cells(newest, columns));
		assertEquals(0x56000000, ((ColorDrawable) newest.getBackground()).getColor());
		View uploaded = rows.getAdapter().getView(1, null, rows);
		assertEquals("12/15/2026|Retail|KNAB2345678901234|Picanto|Y|1", cells(uploaded, columns));
		assertEquals(0x00FFFFFF, ((ColorDrawable) uploaded.getBackground()).getColor());

		ListView details = tapRow(list, 1);
		assertEquals(2, details.getAdapter().getCount());
		int[] detailColumns = { R.id.tbDefectyn, R.id.tbSection, R.id.tbItemName, R.id.tbCategory, R.id.tbIssue, R.id.tbProblem, R.id.tbLocation };
		View defect = details.getAdapter().getView(0, null, details);
		// The codes EXT, I01, C1, S1, P2 and L2 show as names, and the flag Y shows as NG in red.
		assertEquals("NG|Exterior|Paint|Paint defect|Scratch|Light scratch|Rear door", cells(defect, detailColumns));
		assertEquals(Color.RED, ((TextView) defect.findViewById(R.id.tbDefectyn)).getCurrentTextColor());
		// The interior item has no category codes, so those cells are empty, and its free text is
		// in none of these columns.
		assertEquals("OK|Interior|Seats||||", cells(details.getAdapter().getView(1, null, details), detailColumns));

		DialogFragment detail = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Detail");
		detail.getDialog().findViewById(R.id.btn_close).performClick();
		idle();
		assertFalse(detail.isAdded());
		assertEquals(1, open("A").<ListView>findViewById(R.id.list_view).getAdapter().getCount());
	}

	@Test
	public void maintenanceRecordsAreListedDecoded() {
		MaintenanceMasterVO master = new MaintenanceMasterVO();
		master.setVinNo("KNDJ2345678901234");
		master.setModelName("Soul");
		master.setWorkDate("20261201");
		master.setDelaer("F");
		master.setNote("Battery charged, it's fine");
		// The DAO returns the insert statement under "sql" and the new master's id under "key",
		// which the detail takes so that it belongs to this master; the note's apostrophe passes
		// through that SQL text.
		HashMap<String, String> insert = MainternanceDAO.InsertMaintenanceMaster(master);
		sql(insert.get("sql"));
		MaintenanceDetailVO detail = new MaintenanceDetailVO();
		detail.setId(insert.get("key"));
		detail.setDefectYN("Y");
		detail.setItemCode("Battery");
		detail.setFreeText("");
		sql(MainternanceDAO.InsertMaintenanceDetail(detail));

		WorkListActivity list = open("M");
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		assertEquals("12/01/2026|Other|KNDJ2345678901234|Soul|Y|1", cells(rows.getAdapter().getView(0, null, rows),
				R.id.tbx_date, R.id.tbx_delaer, R.id.tbx_vin, R.id.tbx_model, R.id.tbx_defect_yn, R.id.tbx_defect_cnt));
		ListView details = tapRow(list, 0);
		// Item code Battery is shown as it is, and Y shows as NG.
		assertTrue(cells(details.getAdapter().getView(0, null, details), R.id.tbDefectyn, R.id.tbItemName).equals("NG|Battery"));
	}
}
