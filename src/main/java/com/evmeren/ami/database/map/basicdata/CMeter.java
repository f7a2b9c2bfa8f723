/*
 * Serializable row with its key fields in a CMeterId; a where field the row lacks, such as
 * commAddr1, is read from getId.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;

public class CMeter implements Serializable {

	private CMeterId id;
	private Long meterId;
	private Boolean regStatus;

	public CMeterId getId() {
		return id;
	}

	public void setId(CMeterId id) {
		this.id = id;
	}

	public Long getMeterId() {
		return meterId;
	}

	public void setMeterId(Long meterId) {
		this.meterId = meterId;
	}

	public Boolean getRegStatus() {
		return regStatus;
	}

	public void setRegStatus(Boolean regStatus) {
		this.regStatus = regStatus;
	}
}
