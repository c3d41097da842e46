/*
 * Checks SHIAESUtil in whichever mode the environment gives: the passphrase variable it reads
 * decides which test runs and which is skipped by its assumption.
 */
package com.seldetia.solrbrowser.util.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

public class SHIAESUtilTest {

	private static boolean passphraseSet() {
		String passphrase = System.getenv(SHIAESUtil.PASSPHRASE_ENV);
		return passphrase != null && !passphrase.isEmpty();
	}

	@Test
	public void withoutPassphraseNothingIsEncodedOrDecoded() {
		assumeTrue(!passphraseSet());
		assertNull(SHIAESUtil.encode("1893456000000"));
		// Without a passphrase the one-argument decode gives an empty string, while passing false
		// gives null.
		assertEquals("", SHIAESUtil.decode("MTIzNDU2Nzg5MA"));
		assertNull(SHIAESUtil.decode("MTIzNDU2Nzg5MA", false));
	}

	@Test
	public void withPassphraseEncodingIsStableAndDecodes() {
		assumeTrue(passphraseSet());
		String code = SHIAESUtil.encode("key|code");
		// Encoding is deterministic: the same text gives the same code each time.
		assertEquals(code, SHIAESUtil.encode("key|code"));
		assertEquals(-1, code.indexOf('='));
		assertEquals("key|code", SHIAESUtil.decode(code));
		assertNotEquals(code, SHIAESUtil.encode("key|code2"));
		// Input that is not a code decodes to an empty string rather than throwing.
		assertEquals("", SHIAESUtil.decode("not a code"));
	}
}
