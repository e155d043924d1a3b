package com.oblezo.submit_utils;

import java.security.MessageDigest;

public class MD5 {
	/** The lowercase 32-digit hex MD5 of the UTF-8 bytes of s. */
	public String Md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff stops sign extension and %02x keeps leading zeros: byte 10 gives "0a",
				// always 32 digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
