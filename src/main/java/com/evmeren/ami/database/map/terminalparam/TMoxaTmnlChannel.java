/*
 * Serializable row of tmnlAssetNo, groupNo and phoneCode with plain getters and setters.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;

public class TMoxaTmnlChannel implements Serializable {

	private String tmnlAssetNo;
	/**
	 * groupNo is a Short and matches numerically in a query, so groupNo = '03' matches 3.
	 */
	private Short groupNo;
	private String phoneCode;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public Short getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(Short groupNo) {
		this.groupNo = groupNo;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}
}
