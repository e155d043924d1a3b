/*
 * Sends URL-encoded form posts to one service and returns the reply decoded as UTF-8. The three
 * public methods differ only in the path appended to the base address. post reads that base from
 * the portal.url system property on every call, so setting the property between requests redirects
 * the next one. Every failure ends in a null return rather than an exception, so callers must
 * check for null.
 */
package com.oblezo.submit_utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/** Posts to the loan portal's mobile service; each call returns the reply body, or null on any failure. */
public class NetUtils {
	/**
	 * Used for both connecting and reading, so a stalled service ends a call with null after about
	 * seven seconds in either phase.
	 */
	static final int TIME_OUT = 7000;

	public static String tkOfPost(List<NameValuePair> params) {
		return post("tk.do", params);
	}

	public static String encryptOfPost(List<NameValuePair> params) {
		return post("encrypt.do", params);
	}

	public static String loginOfPost(List<NameValuePair> params) {
		return post("login.do", params);
	}

	/** The base address is the system property portal.url. */
	private static String post(String path, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			// Joins the pairs as name=value with '&' and encodes both parts, so a key "a b" is
			// sent as key=a+b. A null name or value makes URLEncoder throw, and the catch turns
			// that into null.
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			// When the property is unset the built-in default is used. The base must end in a
			// slash because the path is appended directly.
			String base = System.getProperty("portal.url",
					"https://www.loan-portal.example/mobileapp/");
			connection = (HttpURLConnection) new URL(base + path).openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies until read returns -1, so replies of any length are kept. The bytes are
			// decoded only at the end, so a multibyte character split across two buffers stays
			// whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
