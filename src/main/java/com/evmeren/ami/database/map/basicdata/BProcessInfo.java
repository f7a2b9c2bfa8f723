/*
 * Serializable row of two nullable fields with plain getters and setters.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;
import java.util.Date;

public class BProcessInfo implements Serializable {

	/**
	 * A query compares a Date by its toString text, so numeric literals never match it.
	 */
	private Date updateTime;
	private Long runComputerId;

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getRunComputerId() {
		return runComputerId;
	}

	public void setRunComputerId(Long runComputerId) {
		this.runComputerId = runComputerId;
	}
}
