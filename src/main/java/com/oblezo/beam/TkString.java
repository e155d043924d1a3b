package com.oblezo.beam;

import java.io.Serializable;

/** The portal token, handed from the login screens to WebActivity1 as the extra "tk". */
public class TkString implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setTK is called; travels as a Serializable intent extra.
	 */
	private String tk;

	public String getTK() {
		return tk;
	}

	public void setTK(String tk) {
		this.tk = tk;
	}
}
