/*
 * Exercises the drawn check sheet row by row: checking a defect, choosing its codes from the
 * search pop-ups, taking and deleting photos, opening an item's PDF, clearing or leaving the
 * sheet, and surviving rotation. Every test draws the sheet through drawSheet from AppTestBase and
 * looks rows up again after clicks rather than keeping them. ChildDTO values taken from the
 * adapter are what the rows edit, so assertions on them show what each row wrote back.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import net.milavio.pqms.audit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/**
 * Filling in the drawn sheet, its photos and PDF link, clearing it, and rotating the screen.
 */
public class SheetTest extends AppTestBase {

	/**
	 * Opens the item's code pop-up, searches it and picks a code; gives how many codes it listed.
	 */
	private static int pick(View row, int combo, String search, int index) {
		click(row, combo);
		AlertDialog popup = dialog();
		((EditText) popup.findViewById(R.id.etSearchText)).setText(search);
		// The count is read after the search text is set, so it reflects the filtered list, and
		// index chooses within that list.
		int count = popup.getListView().getAdapter().getCount();
		shadowOf(popup).clickOnItem(index);
		idle();
		return count;
	}

	@Test
	public void checkedDefectTakesItsCodesAndUncheckingClearsThem() {
		MainActivity activity = drawSheet(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", "I")));
		ChildDTO paint = activity.adapter.getChild(0, 0);
		assertEquals(View.GONE, row(activity, 0, 0).findViewById(R.id.expandedDefectView).getVisibility());
		// an item whose view does not fold shows it from the start
		assertEquals(View.VISIBLE, row(activity, 1, 0).findViewById(R.id.expandedDefectView).getVisibility());

		click(row(activity, 0, 0), R.id.inspectionCheck);
		View row = row(activity, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandedDefectView).getVisibility());
		// The category pop-up lists two codes, and index 1 sets this row's category.
		assertEquals(2, pick(row, R.id.etComboInspectionCode, "", 1));
		assertEquals("Panel defect", paint.getCategoryName());
		// another row takes another category
		click(row(activity, 0, 1), R.id.inspectionCheck);
		pick(row(activity, 0, 1), R.id.etComboInspectionCode, "", 0);
		// issues and problems follow the row's own chosen category and issue
		assertEquals(1, pick(row, R.id.etComboIssue, "", 0));
		assertEquals("Dent", paint.getIssueName());
		assertEquals(1, pick(row, R.id.etComboProblem, "", 0));
		assertEquals("P3", paint.getProblemID());
		// The search "rear" narrows the locations to one.
		assertEquals(1, pick(row, R.id.etComboLocation, "rear", 0));
		assertEquals("Rear door", text(row(activity, 0, 0), R.id.etComboLocation));
		((EditText) row(activity, 0, 0).findViewById(R.id.etNote)).setText("Dent by the handle");
		assertEquals("Dent by the handle", paint.getNote());

		click(row(activity, 0, 0), R.id.inspectionCheck);
		assertFalse(paint.isCheckboxSelected());
		// The concatenation is "" only if every field is an empty string, because a null would
		// append "null".
		assertEquals("", paint.getCategoryID() + paint.getIssueID() + paint.getProblemID() + paint.getLocationID() + paint.getNote());
		assertEquals(View.GONE, row(activity, 0, 0).findViewById(R.id.expandedDefectView).getVisibility());
	}

	@Test
	public void handheldCameraWritesTheFileAndPhotosAreCappedAndDeleted() throws Exception {
		// On this model the camera writes straight to the file the adapter named, which the JP_
		// prefix shows.
		ShadowBuild.setModel("BP30");
		MainActivity activity = drawSheet(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", "I")));
		click(row(activity, 0, 0), R.id.inspectionCheck);
		ChildDTO paint = activity.adapter.getChild(0, 0);
		String first = takePicture(activity, "first");
		// the camera wrote the file the adapter named for it
		assertTrue(first.startsWith("JP_"));
		takePicture(activity, "second");
		assertEquals(2, paint.getPhotoCount());
		File photo = new File(paint.getDefectPhotoList().get(0).photoUri);
		// The stored photo is renamed VIN_item_cameraName and keeps the bytes the camera wrote.
		assertEquals("KNAB2345678901234_I01_" + first, photo.getName());
		assertEquals("first", new String(Files.readAllBytes(photo.toPath())));

		// With two photos already on the row, the camera button refuses another and shows this
		// message.
		click(row(activity, 0, 0), R.id.btnCamera);
		assertEquals("You no longer have a subscription to this Inspeact Item.", message(dialog()));

		// Selecting the first thumbnail and confirming the delete removes that photo; the second
		// photo and its file stay.
		click(row(activity, 0, 0), R.id.img_view_1);
		click(row(activity, 0, 0), R.id.btnDelete);
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, paint.getPhotoCount());
		assertEquals("second", new String(Files.readAllBytes(new File(paint.getDefectPhotoList().get(0).photoUri).toPath())));

		// unchecking drops the photos and their files
		File kept = new File(paint.getDefectPhotoList().get(0).photoUri);
		click(row(activity, 0, 0), R.id.inspectionCheck);
		assertEquals(0, paint.getPhotoCount());
		assertFalse(kept.exists());
	}

	@Test
	public void tabletCameraResultComesAsAContentUri() throws Exception {
		// On the default model the camera result comes back as a content URI. The photo is still
		// stored under the same name pattern and keeps a bitmap for its thumbnail.
		MainActivity activity = drawSheet(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", "I")));
		click(row(activity, 0, 0), R.id.inspectionCheck);
		String name = takePicture(activity, "tablet");
		ChildDTO paint = activity.adapter.getChild(0, 0);
		assertEquals(1, paint.getPhotoCount());
		assertEquals("KNAB2345678901234_I01_" + name, new File(paint.getDefectPhotoList().get(0).photoUri).getName());
		assertTrue(paint.getDefectPhotoList().get(0).bitmap != null);
	}

	@Test
	public void hotItemLinkDownloadsThePdfAndOpensAViewer() throws Exception {
		MainActivity activity = drawSheet(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", "I")));
		// The PDF is served from the test server's folder. The proxy properties route the app's
		// HTTP request to that server, and finally clears them so later tests are not routed
		// there.
		new File(serverFolder, "pdf").mkdirs();
		Files.write(new File(serverFolder, "pdf/paint.pdf").toPath(), "%PDF-1.4 paint".getBytes());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getListeningPort()));
		try {
			click(row(activity, 0, 0), R.id.imageHotItemLink);
			runTasks();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Once the download task has run, the screen opens a viewer on the local copy, whose bytes
		// match the served file.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("%PDF-1.4 paint", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath())));
		// an item with no PDF shows no link
		assertEquals(View.GONE, row(activity, 0, 1).findViewById(R.id.imageHotItemLink).getVisibility());
	}

	@Test
	public void initAndLogoutAskWhileASheetIsDrawn() {
		MainActivity activity = drawSheet(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", "I")));
		// With a sheet drawn, Init asks first, and OK clears the sheet, the VIN and the model.
		activity.btnInit.performClick();
		assertEquals(app.getString(R.string.msg_init_inspection), message(dialog()));
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, activity.adapter.getGroupCount());
		assertEquals("", activity.etVinNo.getText().toString() + activity.etModelName.getText());

		enterVin(activity, "KNAB2345678901234");
		// Back asks before leaving and NEGATIVE keeps the screen open. Logout's OK finishes it.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.msg_exit_inspection), message(dialog()));
		answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.btnLogout.performClick();
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoSheetInitAndBackActAtOnce() {
		// With no sheet drawn, Init clears the VIN without asking and Back finishes at once.
		MainActivity activity = startSheet("I");
		activity.etVinNo.setText("KNAB");
		activity.btnInit.performClick();
		assertEquals("", activity.etVinNo.getText().toString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotationKeepsTheSheetItsEntriesAndTheChooser() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("Type", "I"));
		MainActivity activity = drawSheet(controller);
		click(row(activity, 0, 0), R.id.inspectionCheck);
		pick(row(activity, 0, 0), R.id.etComboInspectionCode, "", 0);

		// Changing the qualifiers and recreating simulates a rotation. The checked row and its
		// chosen code must survive it.
		RuntimeEnvironment.setQualifiers("+land");
		activity = controller.recreate().get();
		idle();
		assertEquals("Paint defect", text(row(activity, 0, 0), R.id.etComboInspectionCode));
		assertTrue(activity.adapter.getChild(0, 0).isCheckboxSelected());

		// Offline, a second VIN first asks to replace the sheet and then opens the model chooser.
		// Its search text must survive the next rotation.
		offline();
		enterVin(activity, "KNDJ2345678901234");
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		((EditText) dialog().findViewById(R.id.etSearchText)).setText("soul");
		RuntimeEnvironment.setQualifiers("+port");
		activity = controller.recreate().get();
		idle();
		AlertDialog chooser = dialog();
		assertEquals("soul", ((EditText) chooser.findViewById(R.id.etSearchText)).getText().toString());
		// Picking from the reopened, still filtered chooser must reach the recreated activity.
		shadowOf(chooser).clickOnItem(1);
		idle();
		assertEquals("Soul", activity.etModelName.getText().toString());
	}
}
