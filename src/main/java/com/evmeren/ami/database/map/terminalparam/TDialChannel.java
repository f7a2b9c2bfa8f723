/*
 * Serializable row of tmnlAssetNo, dialGroupNo and phoneCode with plain getters and setters.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;

public class TDialChannel implements Serializable {

	private String tmnlAssetNo;
	private Short dialGroupNo;
	/**
	 * A query compares phoneCode as text, then as numbers, so '0123' also matches 123.
	 */
	private String phoneCode;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public Short getDialGroupNo() {
		return dialGroupNo;
	}

	public void setDialGroupNo(Short dialGroupNo) {
		this.dialGroupNo = dialGroupNo;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}
}
