/*
 * Tests TaskDispatch.TaskDispatchSample, which picks a computer for a new job from the computer
 * and job caches. putComputers refills both caches, and each test checks that the pick has the
 * smallest job load per weight, whatever order the computers were put in. With no live computer
 * the result is null.
 */
package com.evmeren.ami.front.taskschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evmeren.ami.database.map.basicdata.BComputerGroup;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import org.junit.Test;

public class TaskDispatchTest {

	private final NamedCache computers = CacheFactory.getCache(BComputerGroup.class.getName());
	private final NamedCache jobs = CacheFactory.getCache(TermTaskInfo.class.getName());
	/**
	 * Keeps rising across putComputers calls, so within the test instance no two jobs get the same
	 * key.
	 */
	private long nextTaskId = 1;

	/** Puts live computers 1..n with the given weights and assigned-job loads. */
	private void putComputers(int[] weights, int[] loads) {
		computers.clear();
		jobs.clear();
		for (int i = 0; i < weights.length; i++) {
			BComputerGroup computer = new BComputerGroup();
			computer.setComputerId(i + 1);
			computer.setComputerStatus((short) 1);
			computer.setGroupType((short) 2);
			computer.setPri(weights[i]);
			computers.put(i + 1, computer);
			// Each load unit is one job assigned to this computer through its id as text. Statuses
			// alternate between 1 and 2, so both must count as load.
			for (int j = 0; j < loads[i]; j++) {
				TermTaskInfo job = new TermTaskInfo();
				job.setComputerId(Integer.toString(i + 1));
				job.setTaskStatus((short) (j % 2 + 1));
				jobs.put(nextTaskId++, job);
			}
		}
	}

	@Test
	public void picksTheLightestComputerWhateverTheOrder() {
		// Each ordering puts load 2 in a different slot, so a correct pick cannot come from
		// position. With equal weights, load alone decides.
		int[][] orders = { { 10, 2, 5 }, { 2, 5, 10 }, { 5, 10, 2 }, { 10, 5, 2 } };
		for (int[] loads : orders) {
			putComputers(new int[] { 1, 1, 1 }, loads);
			BComputerGroup pick = TaskDispatch.TaskDispatchSample();
			assertEquals(2, loads[pick.getComputerId() - 1]);
		}
	}

	@Test
	public void picksTheLeastLoadPerWeight() {
		// loads per weight: 10, 4, 3
		putComputers(new int[] { 1, 1, 2 }, new int[] { 10, 4, 6 });
		// Computer 3 carries 6 jobs on weight 2, a ratio of 3, which is below 4 and 10. It wins
		// even though it has more jobs than computer 2.
		assertEquals(Integer.valueOf(3), TaskDispatch.TaskDispatchSample().getComputerId());
	}

	@Test
	public void noLiveComputerGivesNull() {
		// Empty arrays clear both caches and add nothing back.
		putComputers(new int[0], new int[0]);
		assertNull(TaskDispatch.TaskDispatchSample());
	}
}
