/*
 * Shows an alert dialog with either an OK button or Yes and No buttons, and returns it already
 * shown. The shorter overloads pass null for the title and the listener, which leaves the dialog
 * untitled and lets OK simply dismiss it.
 */
package net.milavio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MsgManager {

	public static AlertDialog showDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
		return showDialog(context, null, msg, listener);
	}

	public static AlertDialog showDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener).show();
	}

	public static AlertDialog showDialog(Context context, String msg) {
		return showDialog(context, msg, null);
	}

	public static AlertDialog showDialogYesNo(Context context, String msg, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {
		return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.yes, yes)
				.setNegativeButton(android.R.string.no, no).show();
	}
}
