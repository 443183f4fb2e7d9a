package com.dallano.garmemex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The member list shows each member's distance through these rules. */
public class DistanceUtilTest {

	@Test
	public void distanceIsShownInBands() {
		assertEquals("100米内", DistanceUtil.formatDistance(50f));
		assertEquals("456米", DistanceUtil.formatDistance(456.7f));
		assertEquals("2.3公里", DistanceUtil.formatDistance(2389f));
		assertEquals("12公里", DistanceUtil.formatDistance(12345f));
		assertEquals("1万公里外", DistanceUtil.formatDistance(9900000f));
		assertEquals("未知", DistanceUtil.formatDistance(null));
	}

	/** A phone set to a language writing decimal commas gets the same distance. */
	@Test
	public void distanceIsCalculatedUnderADecimalCommaLocale() {
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			assertEquals(111195.08, DistanceUtil.calculateDistance(39.0, 116.0, 40.0, 116.0), 1.0);
		} finally {
			java.util.Locale.setDefault(before);
		}
	}
}
