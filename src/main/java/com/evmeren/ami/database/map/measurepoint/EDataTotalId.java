/*
 * Serializable key of tmnlAssetNo and totalNo that compares by value.
 */
package com.evmeren.ami.database.map.measurepoint;

import java.io.Serializable;
import java.util.Objects;

public class EDataTotalId implements Serializable {

	private String tmnlAssetNo;
	private Short totalNo;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public Short getTotalNo() {
		return totalNo;
	}

	public void setTotalNo(Short totalNo) {
		this.totalNo = totalNo;
	}

	/**
	 * Equal only to another EDataTotalId with both fields equal, where a null field equals only a
	 * null.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof EDataTotalId))
			return false;
		EDataTotalId other = (EDataTotalId) obj;
		return Objects.equals(tmnlAssetNo, other.tmnlAssetNo) && Objects.equals(totalNo, other.totalNo);
	}

	/**
	 * Hashes the same two fields, keeping equal keys in the same hash bucket.
	 */
	public int hashCode() {
		return Objects.hash(tmnlAssetNo, totalNo);
	}
}
