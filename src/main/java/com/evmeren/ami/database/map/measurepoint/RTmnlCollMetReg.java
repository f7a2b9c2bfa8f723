/*
 * Serializable row with its key fields in an RTmnlCollMetRegId and three Short fields of its own.
 */
package com.evmeren.ami.database.map.measurepoint;

import java.io.Serializable;

public class RTmnlCollMetReg implements Serializable {

	/**
	 * A where clause on tmnlAssetNo, meterId or collectorId is read from this id, as the row has
	 * no getters of those names.
	 */
	private RTmnlCollMetRegId id;
	private Short dataUnitNo;
	private Short consIdx;
	private Short dataBlockNo;

	public RTmnlCollMetRegId getId() {
		return id;
	}

	public void setId(RTmnlCollMetRegId id) {
		this.id = id;
	}

	public Short getDataUnitNo() {
		return dataUnitNo;
	}

	public void setDataUnitNo(Short dataUnitNo) {
		this.dataUnitNo = dataUnitNo;
	}

	public Short getConsIdx() {
		return consIdx;
	}

	public void setConsIdx(Short consIdx) {
		this.consIdx = consIdx;
	}

	public Short getDataBlockNo() {
		return dataBlockNo;
	}

	public void setDataBlockNo(Short dataBlockNo) {
		this.dataBlockNo = dataBlockNo;
	}
}
