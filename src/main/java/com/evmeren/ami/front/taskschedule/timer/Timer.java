package com.evmeren.ami.front.taskschedule.timer;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Schedules {@link TimerTask}s for one-time future execution.
 */
public interface Timer {
    /**
     * Schedules the specified {@link TimerTask} for one-time execution after
     * the specified delay.
     * 
     * @return a handle which is associated with the specified task
     */
    Timeout newTimeout(TimerTask task, long delay, TimeUnit unit);

    /**
     * Stops this {@link Timer}.
     * 
     * @return the handles associated with the tasks which were canceled by
     *         this method
     */
    Set<Timeout> stop();
}
