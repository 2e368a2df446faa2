/*
 * Stand-in for the BI-300 Bluetooth barcode scanner's SDK, a device that can't be had here. It
 * keeps the handler it is given: a scan arrives there as MESSAGE_READ (2) with the bytes in obj
 * and their length in arg1, as a test's scan sends it through getHandler(). connect() opens no link.
 */
package com.mypidion.BI300SDK;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class BI300Service {

	private Handler mHandler;

	public BI300Service(Context context, Handler handler) {
		mHandler = handler;
	}

	public void connect(BluetoothDevice device) {
	}

	public void SetHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void biSetScanDataLengthDefault() {
	}

	public void stop() {
	}
}
