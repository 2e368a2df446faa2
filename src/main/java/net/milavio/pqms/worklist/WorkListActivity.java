/*
 * Shows a titled list of work records of one kind, selected by the "Type" string extra of the
 * launching intent, and opens a detail dialog when a row is tapped. onCreate reads the type, loads
 * rows through DBHelper.getWorkList into a WorkListAdapter, and sets the title. The click listener
 * passes the tapped row's "ID" and the same type to WorkListDetailDialog as fragment arguments.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.pqms.audit.R;

public class WorkListActivity extends FragmentActivity{
	
	private TextView tvTitle;
	private Context mContext;
	private ListView listview = null;
	private WorkListAdapter adapter = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);
		
		mContext = this;			
		
		listview = (ListView)findViewById(R.id.list_view);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		// Declared final so the anonymous click listener below can capture it and pass it on to
		// the dialog.
		final String type = getIntent().getStringExtra("Type");
		String strTitle = "";
		
		// Only "I", "A" and "M" set a title. Any other type leaves the title blank, but the list
		// is still loaded for that type.
		if(type.equals("I"))
			strTitle = "PDI Inspection";
		if(type.equals("A"))
			strTitle = "Audit";
		if(type.equals("M"))
			strTitle = "Aged Maintenance";
			
		adapter = new WorkListAdapter(DBHelper.getWorkList(this, type), this);	
		listview.setAdapter(adapter);
	
		tvTitle.setText(strTitle);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Each item is the map returned by WorkListAdapter.getItem. Its "ID", together
				// with the type, is what the dialog needs to query that record's detail rows.
				HashMap<String, String> row = (HashMap<String, String>)parent.getItemAtPosition(position);
				WorkListDetailDialog dlg = new WorkListDetailDialog();
				
				Bundle bundle = new Bundle();
				bundle.putString("ID", row.get("ID").toString());
				bundle.putString("TYPE", type);				
				dlg.setArguments(bundle);
				
				dlg.show(getSupportFragmentManager(), "Detail");
			}
		});
	}

}
