package com.evmeren.ami.front.taskschedule.timer;

import java.util.Iterator;

/**
 * An {@link Iterator} which is also <i>reusable</i> - a {@link ReusableIterator iterator} that
 * can be re-initialized to its initialization state.
 */
public interface ReusableIterator<E> extends java.util.Iterator<E> {

    /**
     * Resets the iterator to its initialization state.
     */
    void rewind();
}
