/*
 * Binds a list of string-keyed rows to work-list table rows, one view per map. Each map must hold
 * DATE, DELAER, VIN, MODEL, CNT and UP_YN. getView formats these for display and shades each row
 * by UP_YN. setData replaces the whole list and refreshes the view. The selected position is only
 * stored and read back here; nothing in this class sets it on a click.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.audit.R;

public class WorkListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> datatable;
	LayoutInflater inflater;
	public int listCount = 0;
	/**
	 * -1 means no row is selected. getSelectedItem indexes the list with this value directly, so
	 * call it only after setSelectedItem has stored a position within the list.
	 */
	int selectedPosition = -1;
	boolean selectAble = true;
	
	public WorkListAdapter(ArrayList<HashMap<String, String>> data, Context c) {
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
	
	public HashMap<String, String> getSelectedItem() {
		return datatable.get(selectedPosition);
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids describe places in the list rather than records
		// and change meaning when setData swaps the list.
		return position;
	}

	public void setSelectedItem(int positon) {
		selectedPosition = positon;
	}
	
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View view = cv;
		// A recycled view is reused as is. Every field is rewritten below, so no text from its
		// previous row survives.
		if (cv == null) {			
			view = inflater.inflate(R.layout.table_row_work_list, parent, false);
		}
		
		// DATE is stored as yyyyMMdd and shown as MM/dd/yyyy
		String strDate = datatable.get(position).get("DATE");
		// The offsets need at least six characters. substring(6) takes everything after the month,
		// so an eight-digit value gives a two-digit month and day, with the four-digit year placed
		// last.
		String printDate = strDate.substring(4, 6) + "/" + strDate.substring(6) + "/" + strDate.substring(0, 4);

		((TextView)view.findViewById(R.id.tbx_date)).setText(printDate);
		((TextView)view.findViewById(R.id.tbx_delaer)).setText(datatable.get(position).get("DELAER").equals("R") ? "Retail" : "Other");
		((TextView)view.findViewById(R.id.tbx_vin)).setText(datatable.get(position).get("VIN"));
		((TextView)view.findViewById(R.id.tbx_model)).setText(datatable.get(position).get("MODEL"));
		((TextView)view.findViewById(R.id.tbx_defect_yn)).setText(datatable.get(position).get("CNT").equals("0") ? "N" : "Y");
		((TextView)view.findViewById(R.id.tbx_defect_cnt)).setText(datatable.get(position).get("CNT"));
		
		// "Y" gives a fully transparent background (alpha 00), and any other value gives a
		// translucent black (alpha 0x56) that darkens the row. Both branches set a colour, so a
		// recycled view never keeps the previous row's shade.
		if(datatable.get(position).get("UP_YN").equals("Y"))
		{
			view.setBackgroundColor(0x00FFFFFF);
		}
		else
		{
			view.setBackgroundColor(0x56000000);
		}
		
		return view;
	}
}
