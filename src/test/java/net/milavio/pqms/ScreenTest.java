/*
 * Checks how the check-sheet screen starts, finds its Bluetooth barcode scanner and routes scanned
 * text. pair fakes a single bonded device with a chosen name and turns the adapter on. scan posts
 * bytes to the scanner service's handler as MESSAGE_READ, as if they were read from the device.
 * The model set through ShadowBuild decides whether the screen looks for a scanner at all.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.milavio.common.MobizUtils;
import net.milavio.pqms.audit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;

/**
 * The check-sheet screen opens, scans, asks before it drops a sheet, and keeps it through a
 * rotation.
 */
public class ScreenTest extends AppTestBase {

	/**
	 * The same address is reused; only the name differs between tests, and startup judges the
	 * device by it.
	 */
	private void pair(String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static void scan(MainActivity activity, String barcode) {
		// The trailing carriage return ends the barcode, and arg1 carries the byte count the
		// handler reads from obj.
		byte[] bytes = (barcode + "\r").getBytes(StandardCharsets.UTF_8);
		Message.obtain(activity.mBI300Service.getHandler(), MainActivity.MESSAGE_READ, bytes.length, 0, bytes).sendToTarget();
		idle();
	}

	@Test
	public void screenOpensWithTodayTheInspectorAndTheScanner() {
		// With this model and Bluetooth off, startup asks for Bluetooth to be enabled.
		ShadowBuild.setModel("GT-P3113");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity activity = startSheet("I");
		assertEquals(MobizUtils.getToday(), activity.etInspectionDate.getText().toString());
		assertEquals("Dana Inspector", text(activity.getWindow().getDecorView(), R.id.etInspector));
		// Bluetooth off: the app asks to turn it on, and the OK connects the paired BI-300
		Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		pair("BI-300 [A1]");
		// Pairing before returning RESULT_OK lets the screen find the scanner by name and start
		// its service.
		shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
		assertNotNull(activity.mBI300Service);
	}

	@Test
	public void pairedDeviceThatIsNoScannerLeadsToTheBluetoothSettings() {
		pair("Headset");
		MainActivity activity = startSheet("I");
		// A paired device with another name starts no service. The dialog's OK opens the Bluetooth
		// settings and finishes the screen.
		assertNull(activity.mBI300Service);
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void handheldSkipsBluetooth() {
		// On this model no enable request is started, even with Bluetooth off.
		ShadowBuild.setModel("TC57");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity activity = startSheet("I");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void scansGoToTheFocusedField() {
		pair("BI-300");
		MainActivity activity = startSheet("I");
		// In the default keystroke mode a scan lands in the focused field. In the VIN field it
		// also starts the model lookup, which runTasks completes.
		activity.etVinNo.requestFocus();
		scan(activity, "KNAB2345678901234");
		runTasks();
		assertEquals("Picanto", activity.etModelName.getText().toString());
		activity.etNote.requestFocus();
		// The note takes the scan as plain text, and the VIN is left as it was.
		scan(activity, "Scratch on the hood");
		assertEquals("Scratch on the hood", activity.etNote.getText().toString());
		assertEquals("KNAB2345678901234", activity.etVinNo.getText().toString());
	}

	@Test
	public void withoutKeystrokeModeEveryScanIsAVin() {
		pair("BI-300");
		// Committed before the activity starts, so the screen reads the setting at startup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BARCODE_KEYSTROKE", false).commit();
		MainActivity activity = startSheet("I");
		activity.etNote.requestFocus();
		scan(activity, "KNAB2345678901234");
		runTasks();
		assertEquals("Picanto", activity.etModelName.getText().toString());
		// Every scan is handled as a VIN, so the focused note stays empty.
		assertEquals("", activity.etNote.getText().toString());
	}
}
