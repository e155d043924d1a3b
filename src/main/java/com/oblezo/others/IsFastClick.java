package com.oblezo.others;

public class IsFastClick {
	private static long lastClickTime;

	/** True within 2000 ms (a toast's length) of the last click that was not fast. */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Fast clicks leave lastClickTime alone, so tapping on can't stretch the window.
		if (time - lastClickTime < 2000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
