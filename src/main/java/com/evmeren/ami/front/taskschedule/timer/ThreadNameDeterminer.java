/*
 * Lets code that is about to rename a thread choose the final name from the current and proposed
 * names. A null result keeps the current name, and the two shared constants cover the plain cases.
 */
package com.evmeren.ami.front.taskschedule.timer;

/**
 * Decides the name of a {@link Thread} when its name is about to get changed.
 */
public interface ThreadNameDeterminer {

    /**
     * Returns a new thread name.
     *
     * @param currentThreadName the current name of the thread
     * @param proposedThreadName the proposed new thread name
     *
     * @return the new thread name.
     *         {@code null} if you do not want to change the thread name.
     */
    String determineThreadName(String currentThreadName, String proposedThreadName) throws Exception;

    /**
     * A {@link ThreadNameDeterminer} which accepts the proposed thread name.
     */
    ThreadNameDeterminer PROPOSED = new ThreadNameDeterminer() {
        @Override
        public String determineThreadName(String currentThreadName, String proposedThreadName) throws Exception {
            // Always takes the proposal, so the rename goes ahead even when the proposed name
            // equals the current one.
            return proposedThreadName;
        }
    };

    /**
     * A {@link ThreadNameDeterminer} which preserves the current thread name.
     */
    ThreadNameDeterminer CURRENT = new ThreadNameDeterminer() {
        @Override
        public String determineThreadName(String currentThreadName, String proposedThreadName) throws Exception {
            // Null tells the caller to leave the current name as it is; the proposed name is
            // ignored.
            return null;
        }
    };
}
