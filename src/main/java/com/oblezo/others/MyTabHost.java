package com.oblezo.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/** The TabHost at the root of activity_tabhost. */
public class MyTabHost extends TabHost {
	/**
	 * Layout inflation calls this two-argument constructor; without it the XML can't build the
	 * view.
	 */
	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
