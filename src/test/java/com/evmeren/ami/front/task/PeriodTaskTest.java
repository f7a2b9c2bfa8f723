/*
 * Checks that PeriodTask equality and hash code depend only on the collect-object id and the data
 * type. Changing either field breaks equality, and comparing with null gives false.
 */
package com.evmeren.ami.front.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PeriodTaskTest {

	/**
	 * Builds a task with only the two fields under test set.
	 */
	private static PeriodTask task(Long collectObjectId, Byte dataType) {
		PeriodTask task = new PeriodTask();
		task.setCollectObjectId(collectObjectId);
		task.setDataType(dataType);
		return task;
	}

	@Test
	public void equalOnCollectObjectIdAndDataTypeOnly() {
		PeriodTask a = task(7L, (byte) 1);
		assertEquals(a, task(7L, (byte) 1));
		assertEquals(a.hashCode(), task(7L, (byte) 1).hashCode());
		assertNotEquals(a, task(8L, (byte) 1));
		assertNotEquals(a, task(7L, (byte) 2));
		assertNotEquals(a, null);
	}
}
