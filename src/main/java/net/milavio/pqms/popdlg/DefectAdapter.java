package net.milavio.pqms.popdlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.audit.R;

/**
 * Rows of maps for a pop-up list; this one shows the defect codes of a code pop-up by name.
 */
public class DefectAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> datatable;
	LayoutInflater inflater;

	public DefectAdapter(ArrayList<HashMap<String, String>> data, Context c) {
		datatable = data;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<HashMap<String, String>> data) {
		datatable = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datatable.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return datatable.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View view = cv;
		if (cv == null) {
			view = inflater.inflate(R.layout.table_row_defect_name, parent, false);
		}
		((TextView)view.findViewById(R.id.tbx_defect_name)).setText(datatable.get(position).get("DEFECT_NM"));
		return view;
	}
}
