package com.oblezo.for_login;

import android.app.Activity;

/** Base of the screens that show portal pages; flag tells whether the session is over. */
public class BaseActivity extends Activity {
	/** "timeOut" when more than 1770 s have passed since the intent's tktime, else "". */
	protected String flag = "";

	@Override
	protected void onResume() {
		super.onResume();
		// No tktime gives 0, hence timeOut; age truncates to whole seconds, so 1770.9 s is not
		// over.
		long tktime = getIntent().getLongExtra("tktime", 0);
		flag = (System.currentTimeMillis() - tktime) / 1000 > 1770 ? "timeOut" : "";
	}
}
