/*
 * Starts the launcher through the package's launch intent, prints the titles in its two pop-up
 * menus and follows the menu choices to the screens they open. choose clicks a button, calls the
 * newest pop-up's listener for one item and returns the intent the launcher started. This lets
 * each step read exactly one started activity.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupMenu;

import net.milavio.pqms.audit.R;
import net.milavio.pqms.worklist.WorkListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The launcher screen, started through the launcher intent. It prints what it shows.
 */
public class StartTest extends AppTestBase {

	private MenuActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume, so the buttons exist and respond to clicks.
		return (MenuActivity) Robolectric.buildActivity(MenuActivity.class, launcher).setup().get();
	}

	private Intent choose(MenuActivity menu, int button, int item) {
		menu.findViewById(button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem choice = popup.getMenu().findItem(item);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(choice);
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void launcherOpensTheCheckSheetAndTheWorkLists() {
		MenuActivity menu = launch();
		StringBuilder screen = new StringBuilder("Launcher screen:");
		// Each button's pop-up is opened once to print it: two entries for the inspection button
		// and three for the log button.
		for (int button : new int[] { R.id.btnInpection, R.id.btnLogView }) {
			menu.findViewById(button).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			screen.append("\n  [").append(((Button) menu.findViewById(button)).getText()).append("]");
			for (int i = 0; i < popup.getMenu().size(); i++) {
				screen.append("\n    - ").append(popup.getMenu().getItem(i).getTitle());
			}
			assertEquals(button == R.id.btnInpection ? 2 : 3, popup.getMenu().size());
		}
		// The printed listing records in the test output what the launcher offers.
		System.out.println(screen);

		Intent sheet = choose(menu, R.id.btnInpection, R.id.itemInspection);
		assertEquals(MainActivity.class.getName(), sheet.getComponent().getClassName());
		assertEquals("I", sheet.getStringExtra("Type"));
		assertEquals("A", choose(menu, R.id.btnInpection, R.id.itemAudit).getStringExtra("Type"));

		Intent list = choose(menu, R.id.btnLogView, R.id.itemMaintenance);
		assertEquals(WorkListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("M", list.getStringExtra("Type"));
		// the screens open with what the launcher hands them
		startSheet(Robolectric.buildActivity(MainActivity.class, sheet));
		// The work list titles itself from the Type extra it is handed.
		WorkListActivity workList = Robolectric.buildActivity(WorkListActivity.class, list).setup().get();
		assertEquals("Aged Maintenance", text(workList.getWindow().getDecorView(), R.id.tvTitle));
	}
}
