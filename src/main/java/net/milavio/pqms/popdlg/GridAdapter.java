/*
 * Reuses WorkListAdapter's handling of row maps for the rows of DBHelper.getVinModelList, drawing
 * MODEL_CD and MODEL_NM in each row.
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
 * The models of the model chooser, by code and name.
 */
public class GridAdapter extends WorkListAdapter {

	public GridAdapter(ArrayList<HashMap<String, String>> data, Context c) {
		super(data, c);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View view = cv;
		// Inflates only when the list has no recycled row. Both texts are set every time, so a
		// reused row shows the new model.
		if (cv == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_row_vin_model, parent, false);
		}
		((TextView)view.findViewById(R.id.tbx_model_cd)).setText(getItem(position).get("MODEL_CD"));
		((TextView)view.findViewById(R.id.tbx_model_nm)).setText(getItem(position).get("MODEL_NM"));
		return view;
	}
}
