package com.evmeren.ami.front.taskschedule.timer;

/**
 * A handle associated with a {@link TimerTask} that is returned by a {@link Timer}.
 */
public interface Timeout {
}
