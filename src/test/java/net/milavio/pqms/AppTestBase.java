/*
 * Prepares every test. It starts a server on a free port and points the settings at it, holds
 * AsyncTasks on a paused executor until runTasks, registers content providers that answer for the
 * media store, and inserts reference rows into the real schema. The helpers drive MainActivity the
 * way a user does, from entering a VIN through answering dialogs to taking a picture. Each helper
 * idles the main looper, so the screen's posted work has run before the test checks it.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.milavio.common.DBHelper;
import net.milavio.pqms.audit.R;
import net.milavio.stub.AppServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app server stand-in, points the settings at it and puts the organisation's
 * reference data into the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected AppServerStub server;
	protected File serverFolder;
	/**
	 * Holds AsyncTasks instead of running them, so each test decides when background work happens.
	 */
	protected PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		serverFolder = new File(app.getFilesDir(), "server");
		// Port 0 lets the server take any free port, which is read back below for SERVER_PORT.
		server = new AppServerStub(0, serverFolder, new File("stubs/server/models.tsv"));
		server.start();
		// commit, unlike apply, writes the settings before the activity reads them.
		// SERVER_PROTOCOL is left unset, so the URL uses http.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SERVER_ADDR", "127.0.0.1")
				.putString("SERVER_PORT", String.valueOf(server.getListeningPort())).putString("USER_NM", "Dana Inspector")
				.putString("USER_CD", "U01").putString("WORK_PORT", "BR").commit();
		// Set before any test starts an AsyncTask, so every task waits in the tasks executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// These rows cover the cases the sheet queries branch on: a model with PIO_YN Y, two
		// models sharing a VIN prefix, one sheet shared by two models' fleet dealers, a section
		// whose only item is a PIO item, and defect codes of all four types.
		sql("INSERT INTO TBL_MODEL VALUES ('M100','PIC','Picanto','KNAB','KMA','Check the spare tyre kit','N','30'),"
				+ "('M200','SOU','Soul','KNDJ','KMA','Check the roof rails','Y','30'),"
				+ "('M210','SOE','Soul EV','KNDJ','KMB','','N','60')");
		sql("INSERT INTO TBL_MODEL_SHEET VALUES ('M100','R','S100'),('M100','F','S110'),('M200','R','S200'),"
				+ "('M200','F','S110'),('M210','R','S100')");
		sql("INSERT INTO TBL_SECTION VALUES ('S100','EXT','Exterior','BODY',1),('S100','INT','Interior','CABIN',2),"
				+ "('S110','FLT','Fleet checks','BODY',1),('S200','EXT','Exterior','BODY',1),('S200','PIO','Accessories','CABIN',2)");
		// Values follow the TBL_ITEM column order. For example, the first row has view type 2,
		// defect type 4, photo Y, required N, folding Y and a PDF file.
		sql("INSERT INTO TBL_ITEM VALUES ('S100','EXT','I01','Paint','No scratches',2,4,'Y','N','Y','paint.pdf','N',1),"
				+ "('S100','EXT','I02','Glass','No cracks',2,2,'Y','Y','Y','','N',2),"
				+ "('S100','INT','I03','Seats','Clean',2,3,'N','Y','N','','N',1),"
				+ "('S110','FLT','F01','Fleet decals','Fitted',2,2,'N','N','Y','','N',1),"
				+ "('S200','EXT','I01','Paint','No scratches',2,4,'Y','N','Y','','N',1),"
				+ "('S200','PIO','P01','Floor mats','Fitted',2,1,'Y','N','Y','','Y',1)");
		// Issues name their category, problems name their category and issue, and categories and
		// locations leave both "".
		sql("INSERT INTO TBL_DEFECT_CODE VALUES ('BODY',1,'C1','Paint defect','',''),('BODY',1,'C2','Panel defect','',''),"
				+ "('BODY',2,'S1','Scratch','C1',''),('BODY',2,'S2','Dent','C2',''),('BODY',3,'P1','Deep scratch','C1','S1'),"
				+ "('BODY',3,'P2','Light scratch','C1','S1'),('BODY',3,'P3','Deep dent','C2','S2'),"
				+ "('BODY',4,'L1','Front door','',''),('BODY',4,'L2','Rear door','','')");
	}

	@After
	public void stopServer() {
		// Stops the server after every test, so the next test starts its own.
		server.stop();
	}

	protected void offline() {
		// Clearing the active network makes MobizHttpRequest.IsConnection return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected void sql(String sql) {
		// Writes through a fresh helper, so onCreate builds the schema on first use and the rows
		// are committed before the app opens the file.
		DBHelper helper = new DBHelper(app);
		helper.getWritableDatabase().execSQL(sql);
		helper.close();
	}

	/**
	 * Runs the AsyncTasks waiting to run, then what they posted to the screen.
	 */
	protected void runTasks() {
		// Tasks run first, because they post their results to the main looper, which idle then
		// drains.
		tasks.runAll();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainActivity startSheet(String type) {
		return startSheet(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Type", type)));
	}

	protected MainActivity startSheet(ActivityController<MainActivity> controller) {
		// setup runs create, start, resume and visible, and idle then runs whatever those steps
		// posted.
		MainActivity activity = controller.setup().get();
		idle();
		return activity;
	}

	/**
	 * Types the VIN and presses Enter, as the keyboard or a wedge scanner does.
	 */
	protected void enterVin(MainActivity activity, String vin) {
		activity.etVinNo.setText(vin);
		// Only ACTION_DOWN is sent. idle lets the key handler start its task, and runTasks then
		// completes it.
		activity.etVinNo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		runTasks();
	}

	protected static AlertDialog dialog() {
		// Returns the most recent dialog any code showed, which may already be dismissed.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static void answer(AlertDialog dialog, int button) {
		// button is an AlertDialog button constant such as DialogInterface.BUTTON_POSITIVE.
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * The row the sheet shows for the item, as the list asks the adapter for it.
	 */
	protected static View row(MainActivity activity, int group, int child) {
		// Builds a fresh row with no view to recycle, so the row reflects the ChildDTO as it is
		// now.
		return activity.adapter.getChildView(group, child, false, null, activity.lv);
	}

	protected static void click(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The device's media store: one picture, whose file the test names; a file it is asked to scan
	 * keeps its file URI.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The path that every query answers with. takePicture sets it before the camera result
		 * arrives.
		 */
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Any call answers with a file URI for arg, so a file the app asks to scan is found
			// where it already lies.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets one row whose DATA column is the picture path, whatever the URI or
			// the selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		// Registered under both the real media authority and media.test, which is the authority of
		// the URI that takePicture returns.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media.test");
	}

	protected MainActivity drawSheet(ActivityController<MainActivity> controller) {
		MainActivity activity = startSheet(controller);
		// The VIN starts with KNAB, a prefix that only M100 has in the reference rows.
		enterVin(activity, "KNAB2345678901234");
		return activity;
	}

	protected static String takePicture(MainActivity activity, String content) throws Exception {
		click(row(activity, 0, 0), R.id.btnCamera);
		// No camera is launched. The intent is taken from the shadow and answered by hand.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With EXTRA_OUTPUT the picture goes to the path the app chose. Without it, a temp file in
		// external storage holds the picture, as a camera saving to its own gallery would.
		File picture = output != null ? new File(output.getPath())
				: File.createTempFile("IMG_", ".jpg", Environment.getExternalStorageDirectory());
		Files.write(picture.toPath(), content.getBytes());
		Intent result = null;
		// Without an output URI, the result carries a media.test content URI and an 8×8 thumbnail,
		// so the screen must find the path through the media store query.
		if (output == null) {
			MediaStoreProvider.picture = picture.getPath();
			result = new Intent().setData(Uri.parse("content://media.test/images/1"))
					.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
		idle();
		// Returns the file name alone, not its path.
		return picture.getName();
	}

}
