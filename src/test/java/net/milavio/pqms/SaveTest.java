/*
 * Drives Complete and Save on a drawn check sheet from end to end, then checks what reached the
 * local database and the test server. Each test builds a sheet with the AppTestBase helpers and
 * presses Save through saveMessage, which clicks, idles the main looper and reads the newest
 * dialog. It then answers the confirmation and runs the queued background tasks that do the
 * upload. The query helper reads tables back as one string, so each expected value fixes both
 * column order and row order.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizUtils;
import net.milavio.pqms.audit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/**
 * Complete and Save: the local transaction, the upload and what follows.
 */
public class SaveTest extends AppTestBase {

	/**
	 * Joins each row's columns with "|" and ends each row with ";", so an empty result is "". A
	 * null column would append the text "null", which is why the audit test wraps UPLOAD_DATE in
	 * IFNULL. A fresh DBHelper is opened and closed on every call.
	 */
	private String query(String sql) {
		DBHelper helper = new DBHelper(app);
		Cursor c = helper.getReadableDatabase().rawQuery(sql, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				rows.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			rows.append(";");
		}
		c.close();
		helper.close();
		return rows.toString();
	}

	/**
	 * Save answers with a dialog in every case these tests reach, so the newest dialog's message
	 * is the outcome of the checks.
	 */
	private static String saveMessage(MainActivity activity) {
		activity.btnSave.performClick();
		idle();
		return message(dialog());
	}

	/**
	 * Takes the first entry of each of the four code pop-ups in this order. SheetTest shows that
	 * issues and problems are offered according to the row's chosen category and issue, so the
	 * order matters.
	 */
	private static void pickCodes(MainActivity activity, int group, int child) {
		for (int combo : new int[] { R.id.etComboInspectionCode, R.id.etComboIssue, R.id.etComboProblem, R.id.etComboLocation }) {
			click(row(activity, group, child), combo);
			shadowOf(dialog()).clickOnItem(0);
			idle();
		}
	}

	/**
	 * Ticking group 1's second row and filling the first row's note is enough for Save to pass
	 * every check with no defect.
	 */
	private static void complete(MainActivity activity, String seatsNote) {
		click(row(activity, 1, 1), R.id.complete);
		((EditText) row(activity, 1, 0).findViewById(R.id.etNote)).setText(seatsNote);
	}

	private MainActivity sheet(String type) {
		return drawSheet(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", type)));
	}

	@Test
	public void saveChecksTheSheetThenSavesAndUploads() throws Exception {
		// On this model the camera writes the photo file itself, as SheetTest's handheld test
		// shows.
		ShadowBuild.setModel("BP30");
		MainActivity activity = startSheet("I");
		// With no sheet drawn, Save stops at the first check. Once the VIN draws a sheet, the next
		// stop is the unticked complete button.
		assertEquals(app.getString(R.string.msg_not_found_checksheet), saveMessage(activity));
		enterVin(activity, "KNAB2345678901234");
		assertEquals(app.getString(R.string.msg_save_complete_button), saveMessage(activity));
		click(row(activity, 1, 1), R.id.complete);

		// A checked defect with no codes fails the defect check, and Save marks the offending row
		// through its background colour.
		click(row(activity, 0, 0), R.id.inspectionCheck);
		assertEquals(app.getString(R.string.msg_expand_defect_all_check), saveMessage(activity));
		assertEquals(0x550000FF, ((ColorDrawable) row(activity, 0, 0).getBackground()).getColor());
		pickCodes(activity, 0, 0);
		String picture = takePicture(activity, "paint photo");
		// A second defect with codes but no photo trips the photo check. Unchecking it again
		// leaves one defect, which is the 1 in the found-issue prompt.
		click(row(activity, 0, 1), R.id.inspectionCheck);
		pickCodes(activity, 0, 1);
		assertEquals(app.getString(R.string.msg_photo_check), saveMessage(activity));
		click(row(activity, 0, 1), R.id.inspectionCheck);
		// The free-text row's note is still empty, so Save asks for it next.
		assertEquals(app.getString(R.string.msg_free_text_check), saveMessage(activity));
		((EditText) row(activity, 1, 0).findViewById(R.id.etNote)).setText("Seats clean");

		assertEquals(String.format(app.getString(R.string.msg_save_found_issue), "1"), saveMessage(activity));
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The positive answer queues the local save and the upload. Only after runTasks runs them
		// does the result dialog appear.
		runTasks();

		AlertDialog result = dialog();
		// Work time reads h:mm:ss and stays under ten seconds here, hence the single varying
		// digit.
		assertTrue(message(result).matches("Saved.\nIssues: 1\nWork time: 0:00:0\\d"));
		// Two seconds later the result dialog closes itself and the screen resets: the VIN is
		// empty and no groups remain.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(result.isShowing());
		assertEquals("", activity.etVinNo.getText().toString());
		assertEquals(0, activity.adapter.getGroupCount());

		// UPLOAD_DATE holds today only after the server accepted the upload. SAVE_YN is Y on the
		// master, on each detail and on the photo.
		String today = MobizUtils.getTodayYYYYMMDD();
		assertEquals("KNAB2345678901234|M100|Picanto|S100|KMA|R|BR|I|Y|" + today + ";",
				query("SELECT VIN_NO, MODEL_ID, MODEL_NM, SHEET_CD, COMP_CD, DEALER, PORT_CD, WORK_TYPE, SAVE_YN, UPLOAD_DATE FROM TBL_INSPECTION_MASTER"));
		// Details come out in sheet order: the coded exterior defect with DEFECT_YN Y, then the
		// interior free-text item holding only its note with DEFECT_YN N. The unchecked second
		// exterior row is not stored.
		assertEquals("EXT|I01|C1|S1|P1|L1||Y|Y;INT|I03|||||Seats clean|N|Y;", query("SELECT SECTION_CD, ITEM_CD, "
				+ "CATEGORY_CD, ISSUE_CD, PROBLEM_CD, LOCATION_CD, DEFECT_NOTE, DEFECT_YN, SAVE_YN FROM TBL_INSPECTION_DETAIL"));
		// A stored photo is named VIN, item code and camera file name joined by underscores, and
		// IMG_URI holds a full path ending in that name.
		String photoName = "KNAB2345678901234_I01_" + picture;
		assertTrue(query("SELECT GROUP_ID, ITEM_ID, IMG_URI, SAVE_YN FROM TBL_INSPECTION_PHOTO").matches("EXT\\|I01\\|.*/" + photoName + "\\|Y;"));

		// the stand-in got the fields split as they were joined, and the photo
		List<String> uploads = Files.readAllLines(new File(serverFolder, "uploads.txt").toPath(), StandardCharsets.UTF_8);
		assertEquals(3, uploads.size());
		// Each line is tab-separated: field 1 is the port code and field 2 the master's values
		// joined by "●". The limit -1 keeps trailing empty fields, so indexes 10 and 16 exist even
		// when the last values are blank.
		String[] master = uploads.get(0).split("\t")[2].split("●", -1);
		assertEquals("BR", uploads.get(0).split("\t")[1]);
		assertEquals("KNAB2345678901234|" + today + "|M100|KMA|BR|R|S100", String.join("|", List.of(master).subList(0, 7)));
		assertEquals("U01|I", master[10] + "|" + master[16]);
		// The second line is a detail, and its tenth "●" field is the chosen category.
		assertEquals("C1", uploads.get(1).split("●")[9]);
		assertEquals("paint photo", new String(Files.readAllBytes(new File(serverFolder, "photos/" + photoName).toPath())));
	}

	@Test
	public void auditKeepsItsCoordinatesAndServerTimeAndARefusedUploadStaysUnsent() throws Exception {
		// GPS is enabled before the activity is built so the screen can register for updates. The
		// simulated fix then ends up on the master row.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", "A"));
		MainActivity activity = drawSheet(controller);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.1);
		here.setLongitude(129.04);
		shadowOf(locations).simulateLocation(here);
		idle();
		// the server's clock is behind: the work moves onto it, keeping its length
		activity.serverTime = "20260101093000";
		// a note with the record separator makes the upload's detail count not match
		complete(activity, "Seats ◈ clean");
		saveMessage(activity);
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		runTasks();

		// The inspection date and start time follow the server time, and the coordinates come from
		// the fix. SAVE_YN stays N and UPLOAD_DATE empty because the refused upload marks nothing
		// as sent.
		assertEquals("20260101|20260101093000|35.1|129.04|A|N|;", query("SELECT INSPECTION_DATE, WORK_STR_TIME, LATITUDE, "
				+ "LONGITUDE, WORK_TYPE, SAVE_YN, IFNULL(UPLOAD_DATE, '') FROM TBL_INSPECTION_MASTER"));
		// Only the date, hour and minute are pinned for the end time, since it moves by the few
		// seconds the work took.
		assertTrue(query("SELECT WORK_END_TIME FROM TBL_INSPECTION_MASTER").startsWith("202601010930"));
		assertEquals("N;", query("SELECT SAVE_YN FROM TBL_INSPECTION_DETAIL"));
		// The server kept nothing, yet the local save still reports success with zero issues.
		assertFalse(new File(serverFolder, "uploads.txt").exists());
		assertTrue(message(dialog()).startsWith("Saved.\nIssues: 0"));
		// Destroying the activity must unregister its location listener.
		controller.destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void failedLocalSaveRollsBackAndUploadsNothing() {
		MainActivity activity = sheet("I");
		// Dropping the detail table makes the local transaction fail. The empty master table
		// afterwards shows that none of it was committed.
		sql("DROP TABLE TBL_INSPECTION_DETAIL");
		complete(activity, "Seats clean");
		assertEquals(app.getString(R.string.msg_save_not_found_issue), saveMessage(activity));
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Data save failed !!!", message(dialog()));
		// No upload task was queued after the failure.
		assertEquals(0, tasks.runAll());
		assertEquals("", query("SELECT ID FROM TBL_INSPECTION_MASTER"));
	}
}
