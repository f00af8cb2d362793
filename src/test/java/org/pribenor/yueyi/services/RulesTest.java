/*
 * Static calls only, with no activity started: DateUtil conversions and comparison,
 * CommonUtils.null2DoubleZero and UpdateManager.isNewer, each checked by example, including the
 * inputs that must be refused.
 */
package org.pribenor.yueyi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.DateUtil;

/** The rules the screens rest on: dates, numbers from replies, version order. */
public class RulesTest {

	/**
	 * Its run may throw the checked ParseException, so the refused cases can be written as
	 * lambdas.
	 */
	interface Parse {
		Object run() throws ParseException;
	}

	/**
	 * fail throws an AssertionError, which the ParseException catch does not take, so a string
	 * that parses fails the test.
	 */
	static void assertRefused(Parse parse) {
		try {
			parse.run();
			fail("parsed");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void datesConvertCompareAndRefuseWhatDoesNotParse() throws ParseException {
		assertEquals("2026-12-17 10:30:00", DateUtil.getFullTimeFromShort("26-12-17 10:30"));
		// Gives 1, 0 or -1 as the first date is later than, equal to or earlier than the second.
		assertEquals(1, DateUtil.compare("2026-12-16", "2026-10-31"));
		assertEquals(0, DateUtil.compare("2026-12-16", "2026-12-16"));
		assertEquals(-1, DateUtil.compare("2026-12-16", "2027-01-01"));
		assertEquals("26-12-16", DateUtil.getDateFormat("2026-12-16", "yyyy-MM-dd", "yy-MM-dd"));
		assertRefused(() -> DateUtil.getFullTimeFromShort(""));
		assertRefused(() -> DateUtil.getFullTimeFromShort("2026-12-17"));
		assertRefused(() -> DateUtil.getFullTimeFromShort("26-13-01 10:00"));
		assertRefused(() -> DateUtil.compare("2026-12-16", "长期有效"));
	}

	@Test
	public void numbersFromRepliesReadAsZeroWhenMissingOrNotNumbers() {
		assertEquals(3.0, CommonUtils.null2DoubleZero(3.0), 0);
		assertEquals(2.5, CommonUtils.null2DoubleZero(" 2.5 "), 0);
		assertEquals(0, CommonUtils.null2DoubleZero(null), 0);
		assertEquals(0, CommonUtils.null2DoubleZero(""), 0);
		assertEquals(0, CommonUtils.null2DoubleZero("abc"), 0);
	}

	@Test
	public void versionsCompareByNumberPart() {
		assertTrue(UpdateManager.isNewer("1.1", "1.0"));
		// Parts compare as numbers, so 10 beats 9, where comparing as text would rank 1.9 higher.
		assertTrue(UpdateManager.isNewer("1.10", "1.9"));
		assertTrue(UpdateManager.isNewer("1.0.1", "1.0"));
		assertFalse(UpdateManager.isNewer("1.0", "1.0"));
		// A missing part counts as 0, so 1.0.0 is not newer than 1.0.
		assertFalse(UpdateManager.isNewer("1.0.0", "1.0"));
		assertFalse(UpdateManager.isNewer("0.9", "1.0"));
	}
}
