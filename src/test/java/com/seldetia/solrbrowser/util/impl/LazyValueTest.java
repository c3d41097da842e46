/*
 * Checks that LazyValue runs its supplier once, on the first get, and returns that same result on
 * later calls.
 */
package com.seldetia.solrbrowser.util.impl;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LazyValueTest {

	@Test
	public void computesOnFirstGetOnly() {
		AtomicInteger calls = new AtomicInteger();
		// Each run of the supplier yields a new string, so a second run would make get return v2.
		LazyValue<String> value = new LazyValue<>(() -> "v" + calls.incrementAndGet());
		assertEquals("v1", value.get());
		assertEquals("v1", value.get());
		assertEquals(1, calls.get());
	}
}
