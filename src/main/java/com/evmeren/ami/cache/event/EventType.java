package com.evmeren.ami.cache.event;

import com.tangosol.util.filter.MapEventFilter;

/**
 * The kinds of cache event a listener is registered for.
 */
public enum EventType {
	ALL(MapEventFilter.E_ALL);

	private final int mask;

	private EventType(int mask) {
		this.mask = mask;
	}

	public int getMask() {
		return mask;
	}
}
