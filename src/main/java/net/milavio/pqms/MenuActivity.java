/*
 * Shows two buttons that open the same popup menu. The choice starts either the check sheet or the
 * work list, with the chosen letter in the Type extra.
 */
package net.milavio.pqms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import net.milavio.pqms.audit.R;
import net.milavio.pqms.worklist.WorkListActivity;

/**
 * The launcher screen: Inspection opens the check sheet as PDI Inspection (I) or Audit (A), Work
 * List opens the saved work of I, A or M (Aged Maintenance).
 */
public class MenuActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		findViewById(R.id.btnInpection).setOnClickListener(this);
		findViewById(R.id.btnLogView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the inspection button leads to the work list.
		final Class<?> target = v.getId() == R.id.btnInpection ? MainActivity.class : WorkListActivity.class;
		PopupMenu popup = new PopupMenu(this, v);
		popup.inflate(R.menu.popup);
		// Aged Maintenance is offered only from the work list, so the check sheet never receives
		// type M.
		if (target == MainActivity.class) {
			popup.getMenu().removeItem(R.id.itemMaintenance);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String type = item.getItemId() == R.id.itemInspection ? "I" : item.getItemId() == R.id.itemAudit ? "A" : "M";
				startActivity(new Intent(MenuActivity.this, target).putExtra("Type", type));
				return true;
			}
		});
		popup.show();
	}
}
