/*
 * Stores a pair of key strings, one public and one private, as a BmobObject with plain getters and
 * setters.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class RSA extends BmobObject {
	private String RSA_PUBLIC;
	private String RSA_PRIVATE;
	/**
	 * The fixed id keeps Java serialization compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 5152639308354050442L;
	public String getRSA_PUBLIC() {
		return RSA_PUBLIC;
	}
	public void setRSA_PUBLIC(String rSA_PUBLIC) {
		RSA_PUBLIC = rSA_PUBLIC;
	}
	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}
	public void setRSA_PRIVATE(String rSA_PRIVATE) {
		RSA_PRIVATE = rSA_PRIVATE;
	}

	

}
