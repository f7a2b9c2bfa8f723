/*
 * Holds a task template record whose only state is its composite key object, read and replaced
 * through one getter and setter.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;

public class TTaskTemplateData implements Serializable {

	private TTaskTemplateDataId id;

	public TTaskTemplateDataId getId() {
		return id;
	}

	public void setId(TTaskTemplateDataId id) {
		this.id = id;
	}
}
