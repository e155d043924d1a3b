package com.oblezo.submit_utils;

/**
 * As text this float reads "1.0", not "1".
 */
public class VerssionSet {
	/** The app version, sent to the portal as "verssion". */
	public static float verssion = 1;
}
