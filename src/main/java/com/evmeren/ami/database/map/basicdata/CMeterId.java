/*
 * Serializable pair of tmnlAssetNo and commAddr1 that compares by value.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;
import java.util.Objects;

public class CMeterId implements Serializable {

	private String tmnlAssetNo;
	private String commAddr1;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public String getCommAddr1() {
		return commAddr1;
	}

	public void setCommAddr1(String commAddr1) {
		this.commAddr1 = commAddr1;
	}

	/**
	 * Equal only to another CMeterId, or a subclass, with both fields equal, where a null field
	 * equals only a null.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof CMeterId))
			return false;
		CMeterId other = (CMeterId) obj;
		return Objects.equals(tmnlAssetNo, other.tmnlAssetNo) && Objects.equals(commAddr1, other.commAddr1);
	}

	/**
	 * Hashes the same two fields, so equal ids hash alike.
	 */
	public int hashCode() {
		return Objects.hash(tmnlAssetNo, commAddr1);
	}
}
