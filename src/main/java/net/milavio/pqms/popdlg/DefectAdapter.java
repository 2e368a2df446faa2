/*
 * Reuses WorkListAdapter's handling of row maps for defect codes and draws each row as its
 * DEFECT_NM alone, the column that DBHelper.getDefectList selects.
 */
package net.milavio.pqms.popdlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.audit.R;
import net.milavio.pqms.worklist.WorkListAdapter;

/**
 * The defect codes of a code pop-up, shown by name. Rows are maps, as in the work list.
 */
public class DefectAdapter extends WorkListAdapter {

	public DefectAdapter(ArrayList<HashMap<String, String>> data, Context c) {
		super(data, c);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View view = cv;
		// Inflates only when there is no recycled row. The name is set every time, so a reused row
		// never keeps a stale code.
		if (cv == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_row_defect_name, parent, false);
		}
		((TextView)view.findViewById(R.id.tbx_defect_name)).setText(getItem(position).get("DEFECT_NM"));
		return view;
	}
}
