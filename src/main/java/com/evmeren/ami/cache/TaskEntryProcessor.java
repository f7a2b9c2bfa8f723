package com.evmeren.ami.cache;

import com.tangosol.util.InvocableMap;
import com.tangosol.util.processor.AbstractProcessor;

/**
 * Sets the entry to the value it carries; it runs on the storage member.
 */
public class TaskEntryProcessor extends AbstractProcessor {

	private Object value;

	public TaskEntryProcessor(Object value) {
		this.value = value;
	}

	public Object process(InvocableMap.Entry entry) {
		entry.setValue(value);
		return null;
	}
}
