/*
 * Shows the detail rows of one work record in a dialog that fills the window. The caller must set
 * the "ID" and "TYPE" arguments before showing it. onCreateView passes them to
 * DBHelper.getWorkListDetail and gives the result to a WorkListDetailAdapter. The close button
 * hides the soft keyboard and then dismisses the dialog.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import net.milavio.common.DBHelper;
import net.milavio.pqms.audit.R;

public class WorkListDetailDialog extends DialogFragment implements View.OnClickListener{

	private ListView listview = null;
	private WorkListDetailAdapter adapter = null;
	Context mContext;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the context is already set when the detail query
		// below uses it.
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_worklist, container);
				
		getDialog().setTitle("Detail");
		getDialog().getWindow().setGravity(Gravity.CENTER);
		
		// The width and height are both set to FILL_PARENT, and the changed attributes only take
		// effect once they are written back with setAttributes.
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.FILL_PARENT;
        p.height = WindowManager.LayoutParams.FILL_PARENT;
        
        getDialog().getWindow().setAttributes(p);
        getDialog().setCanceledOnTouchOutside(true);
		
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		
		listview = (ListView)rootView.findViewById(R.id.listView1);
		
		Bundle b = getArguments();
		// Without arguments, the list gets no adapter and stays empty; the only record of this is
		// the log line.
		if(b == null)
		{
			Log.e("DEVUSER", "Bundle Is Null");
		}
		else
		{
			Log.e("DEVUSER", "Bundle Is Not Null");
			adapter = new WorkListDetailAdapter(DBHelper.getWorkListDetail(mContext, b.getString("ID"), b.getString("TYPE")), mContext, b.getString("TYPE"));
			listview.setAdapter(adapter);
		}
	
		return rootView;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.btn_close:
			// Uses the close button's window token to hide any keyboard open over the dialog, so
			// the keyboard does not stay on screen after the dialog is dismissed.
			InputMethodManager mInputMethodMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);			
			dismiss();	
			break;
		}
	}

}
