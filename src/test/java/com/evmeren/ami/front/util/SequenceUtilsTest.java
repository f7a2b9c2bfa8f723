/*
 * Checks key allocation from sequences whose blocks are reserved in the BSequenceInfo cache: a
 * named sequence served in blocks, and a cycling KeyInfo that wraps at its maximum.
 */
package com.evmeren.ami.front.util;

import static org.junit.Assert.assertEquals;

import com.evmeren.ami.database.map.basicdata.BSequenceInfo;
import com.tangosol.net.CacheFactory;

import org.junit.Test;

public class SequenceUtilsTest {

	@Test
	public void knownSequenceStartsAboveItsCurrentValueAndReservesNewBlocks() throws Exception {
		SequenceUtils sequence = SequenceUtils.getInstance();
		assertEquals(3000002L, sequence.getNextKeyValue("RECALL_TASK"));
		// Keys 3000002 through 3000051 are 50 keys, one whole block.
		for (long expected = 3000003L; expected <= 3000051L; expected++) {
			assertEquals(expected, sequence.getNextKeyValue("RECALL_TASK"));
		}
		// the first block is used up: the next key comes from a new block reserved in the cache
		assertEquals(3000052L, sequence.getNextKeyValue("RECALL_TASK"));
		BSequenceInfo stored = (BSequenceInfo) CacheFactory.getCache(BSequenceInfo.class.getName()).get("RECALL_TASK");
		// The new block starts at 3000052, and 3000052+49 = 3000101 is stored as its end.
		assertEquals(Long.valueOf(3000101L), stored.getCurrentVal());
	}

	@Test
	public void cyclingSequenceServesUpToMaxValThenGoesBackToItsInitialValue() throws Exception {
		// The range is 10 to 30, with blocks of 10 from current 15; the setter name setInitailVal
		// is used as declared.
		BSequenceInfo info = new BSequenceInfo();
		info.setSequenceName("TEST_CYCLE");
		info.setInitailVal(10L);
		info.setMaxVal(30L);
		info.setCacheSize(10L);
		info.setCurrentVal(15L);
		info.setIsCycle(true);
		KeyInfo keys = new KeyInfo(info);
		// Keys 16 to 30 are served, and then it wraps to 11, one above the initial value 10.
		for (long expected = 16L; expected <= 30L; expected++) {
			assertEquals(Long.valueOf(expected), keys.getNextSequence());
		}
		assertEquals(Long.valueOf(11L), keys.getNextSequence());
		BSequenceInfo stored = (BSequenceInfo) CacheFactory.getCache(BSequenceInfo.class.getName()).get("TEST_CYCLE");
		// The block reserved after the wrap covers 11 to 20, so 20 is stored.
		assertEquals(Long.valueOf(20L), stored.getCurrentVal());
	}
}
