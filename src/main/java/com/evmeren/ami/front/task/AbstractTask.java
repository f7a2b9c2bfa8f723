/*
 * Serializable base holding a collect-object id and a data-type byte for concrete task classes.
 * PeriodTaskTest shows a subclass comparing on exactly these two fields.
 */
package com.evmeren.ami.front.task;

import java.io.Serializable;

public abstract class AbstractTask implements Serializable {

	private Long collectObjectId;
	private Byte dataType;

	public Long getCollectObjectId() {
		return collectObjectId;
	}

	public void setCollectObjectId(Long collectObjectId) {
		this.collectObjectId = collectObjectId;
	}

	public Byte getDataType() {
		return dataType;
	}

	public void setDataType(Byte dataType) {
		this.dataType = dataType;
	}
}
