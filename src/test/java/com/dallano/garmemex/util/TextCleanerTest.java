package com.dallano.garmemex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text is cleaned of what XML cannot hold before it is sent. */
public class TextCleanerTest {

	@Test
	public void nulIsLeftOut() {
		assertEquals(" 周末有空吗", TextCleaner.stripInvalidChars(" 周末\u0000有空吗"));
	}
}
