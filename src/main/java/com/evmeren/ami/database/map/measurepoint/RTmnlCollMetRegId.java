/*
 * Serializable key of tmnlAssetNo, meterId and collectorId that compares by value.
 */
package com.evmeren.ami.database.map.measurepoint;

import java.io.Serializable;
import java.util.Objects;

public class RTmnlCollMetRegId implements Serializable {

	private String tmnlAssetNo;
	private Long meterId;
	private Long collectorId;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public Long getMeterId() {
		return meterId;
	}

	public void setMeterId(Long meterId) {
		this.meterId = meterId;
	}

	public Long getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(Long collectorId) {
		this.collectorId = collectorId;
	}

	/**
	 * Equal only to another RTmnlCollMetRegId with all three fields equal; nulls match only nulls,
	 * and the Long fields compare by value, so two ids built from 5L are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RTmnlCollMetRegId))
			return false;
		RTmnlCollMetRegId other = (RTmnlCollMetRegId) obj;
		return Objects.equals(tmnlAssetNo, other.tmnlAssetNo) && Objects.equals(meterId, other.meterId) && Objects.equals(collectorId, other.collectorId);
	}

	/**
	 * Hashes the same three fields, so equal keys hash alike.
	 */
	public int hashCode() {
		return Objects.hash(tmnlAssetNo, meterId, collectorId);
	}
}
