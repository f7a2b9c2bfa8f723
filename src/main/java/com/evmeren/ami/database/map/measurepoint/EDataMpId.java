/*
 * Serializable key of tmnlAssetNo, mpSn and dataSrc that compares by value.
 */
package com.evmeren.ami.database.map.measurepoint;

import java.io.Serializable;
import java.util.Objects;

public class EDataMpId implements Serializable {

	private String tmnlAssetNo;
	private Short mpSn;
	private String dataSrc;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public Short getMpSn() {
		return mpSn;
	}

	public void setMpSn(Short mpSn) {
		this.mpSn = mpSn;
	}

	public String getDataSrc() {
		return dataSrc;
	}

	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	/**
	 * Equal only to another EDataMpId with all three fields equal; Objects.equals lets a null
	 * match only a null, and the Short mpSn compares by value, not identity.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof EDataMpId))
			return false;
		EDataMpId other = (EDataMpId) obj;
		return Objects.equals(tmnlAssetNo, other.tmnlAssetNo) && Objects.equals(mpSn, other.mpSn) && Objects.equals(dataSrc, other.dataSrc);
	}

	/**
	 * Hashes the same three fields, so equal keys hash alike.
	 */
	public int hashCode() {
		return Objects.hash(tmnlAssetNo, mpSn, dataSrc);
	}
}
