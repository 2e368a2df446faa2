/*
 * Covers how a typed or scanned VIN becomes a model and a drawn sheet: the server lookup, the
 * offline table, the fallback to a model chooser, and the VIN checks. sections joins the adapter's
 * group names with commas, which is how each test tells which sheet was drawn.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;

import net.milavio.pqms.audit.R;
import net.milavio.stub.AppServerStub;

import org.junit.Test;

/**
 * A VIN finds its model on the server or offline, and the sheet follows.
 */
public class VinLookupTest extends AppTestBase {

	private static String sections(MainActivity activity) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
			names.append(i == 0 ? "" : ",").append(activity.adapter.getGroup(i));
		}
		return names.toString();
	}

	@Test
	public void onlineVinDrawsTheServersModelAndDealer() {
		MainActivity activity = startSheet("I");
		enterVin(activity, "KNDJ2345678901234");
		// the server says Soul, fleet: the sheet is the model's fleet sheet
		assertEquals("Soul", activity.etModelName.getText().toString());
		assertTrue(activity.rbFleet.isChecked());
		assertEquals("Fleet checks", sections(activity));
		// The reply also sets serverTime to 14 digits, the same shape SaveTest assigns and stores
		// as the start time.
		assertEquals(14, activity.serverTime.length());

		// Switching to retail redraws the sheet for the same model.
		activity.rbRetail.performClick();
		assertEquals("Exterior,Accessories", sections(activity));
	}

	@Test
	public void searchActionLooksUpAndServerNotFoundFallsBackToTheChooser() {
		MainActivity activity = startSheet("I");
		// Lower-case input is accepted and upper-cased in the field. The search action starts the
		// lookup just as a scan does.
		activity.etVinNo.setText("zzzz2345678901234");
		activity.etVinNo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		runTasks();
		// "200" from the server: no offline match either, so the chooser lists every model
		AlertDialog chooser = dialog();
		assertEquals(3, chooser.getListView().getAdapter().getCount());
		assertEquals("ZZZZ2345678901234", activity.etVinNo.getText().toString());
	}

	@Test
	public void shortServerReplyFallsBackToTheOfflineLookup() throws Exception {
		// The server is swapped for one that always replies "300", and the port preference points
		// the app at it. That reply sends the lookup to the offline table, which matches this VIN.
		server.stop();
		server = new AppServerStub(0, serverFolder, new File("stubs/server/models.tsv")) {
			@Override
			public Response serve(IHTTPSession session) {
				super.serve(session); // reads the request
				return newFixedLengthResponse("300");
			}
		};
		server.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SERVER_PORT", String.valueOf(server.getListeningPort())).commit();
		MainActivity activity = startSheet("I");
		enterVin(activity, "KNAB2345678901234");
		assertEquals("Picanto", activity.etModelName.getText().toString());
	}

	@Test
	public void offlineLookupByTheVinPrefix() {
		// Offline, the model is found in the local table by the VIN's prefix.
		offline();
		MainActivity activity = startSheet("I");
		enterVin(activity, "KNAB2345678901234");
		assertEquals("Picanto", activity.etModelName.getText().toString());
		assertEquals("Exterior,Interior", sections(activity));
		// the model's free text closes the sheet
		assertEquals("Check the spare tyre kit", activity.adapter.getChild(1, 1).getItemName());

		// This VIN's prefix matches two offline models, so the chooser lists both. The search "ev"
		// then filters them to one.
		enterVin(activity, "KNDJ2345678901234");
		answer(dialog(), AlertDialog.BUTTON_POSITIVE); // replace the drawn sheet
		AlertDialog chooser = dialog();
		ListAdapter models = chooser.getListView().getAdapter();
		assertEquals(2, models.getCount());
		((EditText) chooser.findViewById(R.id.etSearchText)).setText("ev");
		assertEquals(1, models.getCount());
		shadowOf(chooser).clickOnItem(0);
		idle();
		assertEquals("Soul EV", activity.etModelName.getText().toString());
		assertEquals("Exterior,Interior", sections(activity));
	}

	@Test
	public void vinsThatAreNotAccepted() {
		MainActivity activity = startSheet("I");
		// A slash makes the VIN invalid, and a seven-character value is refused as a barcode.
		// Neither queues a lookup.
		activity.etVinNo.setText("KNAB/345678901234");
		activity.etVinNo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(app.getString(R.string.msg_invalid_vin), message(dialog()));
		activity.etVinNo.setText("KNAB234");
		activity.etVinNo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Not available barcode", message(dialog()));
		assertEquals(0, tasks.runAll());
	}
}
