/*
 * Binds the detail rows of one work record, as returned by DBHelper.getWorkListDetail, to
 * item_worklist_detail views inside the detail dialog. Each map supplies DEFECT_YN, SECTION,
 * ITEM_NM, CATEGORY, ISSUE, PROBLEM and LOCATION, which getView copies into text views unchanged.
 * The defect flag is shown in red when it equals "NG" and in black otherwise. The list, selection
 * and id handling mirror WorkListAdapter.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.audit.R;

public class WorkListDetailAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> datatable;
	LayoutInflater inflater;
	public int listCount = 0;
	/**
	 * -1 means no selection. getSelectedItem uses this value as a list index without a check, so a
	 * valid position must be set first.
	 */
	int selectedPosition = -1;
	boolean selectAble = true;
	String mType = "";
	public WorkListDetailAdapter(ArrayList<HashMap<String, String>> data, Context c, String type) {
		datatable = data;
		mType = type;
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
	
	public HashMap<String, String> getSelectedItem() {
		return datatable.get(selectedPosition);
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		// The id is the list position, so it only identifies a row until setData replaces the
		// list.
		return position;
	}

	public void setSelectedItem(int positon) {
		selectedPosition = positon;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		View view = cv;
		// Recycled views are reused, and every text and colour below is reassigned for the current
		// row.
		if (cv == null) {		
			view = inflater.inflate(R.layout.item_worklist_detail, parent, false);
		}
		
		HashMap<String, String> row = datatable.get(position);
		
		((TextView)view.findViewById(R.id.tbDefectyn)).setText(row.get("DEFECT_YN"));
		((TextView)view.findViewById(R.id.tbSection)).setText(row.get("SECTION"));
		((TextView)view.findViewById(R.id.tbItemName)).setText(row.get("ITEM_NM"));
		((TextView)view.findViewById(R.id.tbCategory)).setText(row.get("CATEGORY"));
		((TextView)view.findViewById(R.id.tbIssue)).setText(row.get("ISSUE"));
		((TextView)view.findViewById(R.id.tbProblem)).setText(row.get("PROBLEM"));
		((TextView)view.findViewById(R.id.tbLocation)).setText(row.get("LOCATION"));
		
		// Logs each bound row's flag at error level under the tag DEVUSER. getView runs again
		// whenever rows scroll into view, so this line appears many times for the same row.
		Log.e("DEVUSER", row.get("DEFECT_YN").toString());
		// The match is exact and case-sensitive: only "NG" turns red. Setting black in the other
		// branch keeps a recycled view that last showed an "NG" row from staying red.
		if(row.get("DEFECT_YN").equals("NG"))
			((TextView)view.findViewById(R.id.tbDefectyn)).setTextColor(Color.RED);
		else
			((TextView)view.findViewById(R.id.tbDefectyn)).setTextColor(Color.BLACK);
		
		return view;
	}
}
