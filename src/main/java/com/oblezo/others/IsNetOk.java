/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager on each call.
 */
package com.oblezo.others;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IsNetOk {
	/** True when the active network is connected. */
	public static boolean net(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, and that counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
