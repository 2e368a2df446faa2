package net.milavio.pqms.popdlg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.audit.R;

/**
 * The models of the model chooser, by code and name.
 */
public class GridAdapter extends DefectAdapter {

	public GridAdapter(ArrayList<HashMap<String, String>> data, Context c) {
		super(data, c);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View view = cv;
		if (cv == null) {
			view = inflater.inflate(R.layout.table_row_vin_model, parent, false);
		}
		((TextView)view.findViewById(R.id.tbx_model_cd)).setText(datatable.get(position).get("MODEL_CD"));
		((TextView)view.findViewById(R.id.tbx_model_nm)).setText(datatable.get(position).get("MODEL_NM"));
		return view;
	}
}
