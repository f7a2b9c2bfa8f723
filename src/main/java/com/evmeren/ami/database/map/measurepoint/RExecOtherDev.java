/*
 * Serializable row of three nullable fields with plain getters and setters.
 */
package com.evmeren.ami.database.map.measurepoint;

import java.io.Serializable;

public class RExecOtherDev implements Serializable {

	/**
	 * Long ids compare numerically in a query, so collectorId = '7' and collectorId = 7 both match
	 * 7.
	 */
	private Long collectorId;
	private Long preId;
	private String commAddr;

	public Long getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(Long collectorId) {
		this.collectorId = collectorId;
	}

	public Long getPreId() {
		return preId;
	}

	public void setPreId(Long preId) {
		this.preId = preId;
	}

	public String getCommAddr() {
		return commAddr;
	}

	public void setCommAddr(String commAddr) {
		this.commAddr = commAddr;
	}
}
