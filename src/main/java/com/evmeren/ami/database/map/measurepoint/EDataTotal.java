/*
 * Serializable row holding only an EDataTotalId, so where fields are read from the id.
 */
package com.evmeren.ami.database.map.measurepoint;

import java.io.Serializable;

public class EDataTotal implements Serializable {

	private EDataTotalId id;

	public EDataTotalId getId() {
		return id;
	}

	public void setId(EDataTotalId id) {
		this.id = id;
	}
}
