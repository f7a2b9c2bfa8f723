package com.evmeren.ami.cache.event;

import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;

/**
 * Turns Coherence map events into inserts, updates (old and new value) and deletes of rows.
 */
public abstract class AbstractCacheMapListener<T> implements MapListener {

	public abstract void EntryInsert(Object key, T value);

	public abstract void EntryUpdate(Object key, T oldValue, T newValue);

	public abstract void EntryDelete(Object key, T value);

	public void entryInserted(MapEvent evt) {
		EntryInsert(evt.getKey(), (T) evt.getNewValue());
	}

	public void entryUpdated(MapEvent evt) {
		EntryUpdate(evt.getKey(), (T) evt.getOldValue(), (T) evt.getNewValue());
	}

	public void entryDeleted(MapEvent evt) {
		EntryDelete(evt.getKey(), (T) evt.getOldValue());
	}
}
