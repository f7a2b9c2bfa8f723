/*
 * Pins MathUtil's parsing and flag helpers to worked inputs: point numbers from a hex mask or a
 * comma list, mark strings and recall checks, the digit check, sign forcing and truncation of a
 * date to midnight.
 */
package com.evmeren.ami.front.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class MathUtilTest {

	@Test
	public void pointListsFromHexMaskAndCommaList() {
		// 0x0011 is binary 10001: positions counted from the lowest bit, up to the top bit of 16
		assertEquals(Arrays.asList((short) 0, (short) 4), MathUtil.getMpNo("0011"));
		// Only bit 1 of 0x0002 is set, giving [1]; 0x8001 sets bits 0 and 15, the top of the 16.
		assertEquals(Arrays.asList((short) 1), MathUtil.getMpNo("0002"));
		assertEquals(Arrays.asList((short) 0, (short) 15), MathUtil.getMpNo("8001"));
		// Comma lists are taken as written, so 64 stays 64 with no 16-point limit.
		assertEquals(Arrays.asList((short) 1, (short) 2, (short) 64), MathUtil.getMpList("1,2,64"));
	}

	@Test(expected = NumberFormatException.class)
	public void commaListWithSpacesIsRejected() {
		// The space before 2 is not trimmed, so parsing fails.
		MathUtil.getMpList("1, 2");
	}

	@Test
	public void markStringsAndRecall() {
		// Mark strings are n zeros, n ones or n twos; a length of 0 gives an empty string.
		assertEquals("000", MathUtil.getMarkFlag(3));
		assertEquals("11", MathUtil.getTrueMarkFlag(2));
		assertEquals("22", MathUtil.getInitMarkFlag(2));
		assertEquals("", MathUtil.getMarkFlag(0));
		// Recall means any '0': "1011" has one, "1121" none; "0100" has 3, and "1010" has them at
		// positions 2 and 4, counted from 1.
		assertTrue(MathUtil.isRecall("1011"));
		assertFalse(MathUtil.isRecall("1121"));
		assertTrue(MathUtil.isRecall('0'));
		assertEquals(3, MathUtil.getRecallNum("0100"));
		assertEquals(Arrays.asList((short) 2, (short) 4), MathUtil.getRecallPn("1010"));
	}

	@Test
	public void digitsSignAndMidnight() {
		assertTrue(MathUtil.allDigits("0123"));
		assertFalse(MathUtil.allDigits("12a"));
		// unAbs gives minus the absolute value, so 5 and -5 both become -5.
		assertEquals(-5, MathUtil.unAbs(5));
		assertEquals(-5, MathUtil.unAbs(-5));
		Calendar cal = Calendar.getInstance();
		cal.set(2024, Calendar.MARCH, 5, 14, 37, 5);
		Date midnight = MathUtil.truncateDate(cal.getTime());
		cal.set(2024, Calendar.MARCH, 5, 0, 0, 0);
		// Calendar.set keeps the current milliseconds, so the expected value clears them
		// explicitly.
		cal.set(Calendar.MILLISECOND, 0);
		assertEquals(cal.getTime(), midnight);
	}
}
