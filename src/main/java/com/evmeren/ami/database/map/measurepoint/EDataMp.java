/*
 * Serializable row with its key fields in an EDataMpId; a where clause on tmnlAssetNo, mpSn or
 * dataSrc is read from getId, since the row has no such getters.
 */
package com.evmeren.ami.database.map.measurepoint;

import java.io.Serializable;

public class EDataMp implements Serializable {

	private EDataMpId id;
	private String commAddr;
	private Long meterId;

	public EDataMpId getId() {
		return id;
	}

	public void setId(EDataMpId id) {
		this.id = id;
	}

	public String getCommAddr() {
		return commAddr;
	}

	public void setCommAddr(String commAddr) {
		this.commAddr = commAddr;
	}

	public Long getMeterId() {
		return meterId;
	}

	public void setMeterId(Long meterId) {
		this.meterId = meterId;
	}
}
