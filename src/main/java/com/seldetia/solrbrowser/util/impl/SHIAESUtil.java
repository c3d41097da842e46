package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * AES encoding and decoding of short strings (licence dates, period keys, PINs, passwords) on top of
 * {@link SHICryptoUtil}.
 * <p>
 * No key is kept in the code: the passphrase is read from the environment variable
 * {@value #PASSPHRASE_ENV}. Without it nothing is encoded (null) and nothing is decoded (the
 * failure result), so every check that rests on a decoded value refuses.
 * </p>
 * <p>
 * The same text always gives the same code, because stored codes are used as lookup keys: salt
 * and IV are derived from the passphrase. The trailing Base64 padding is left off, so a code can be
 * used as a key in an INI file; decoding accepts it with or without padding.
 * </p>
 */
public final class SHIAESUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIAESUtil.class);

	/** Name of the environment variable holding the passphrase. */
	public static final String PASSPHRASE_ENV = "SHI_AES_PASSPHRASE";

	/**
	 * encode and decode build SHICryptoUtil with these same values.
	 */
	private static final int KEY_SIZE = 128;
	private static final int ITERATION_COUNT = 1000;

	private SHIAESUtil() {
	}

	/**
	 * Encodes the text; null when the text is null, no passphrase is set or encoding fails.
	 */
	public static String encode(String text) {
		String passphrase = getPassphrase();
		if (text == null || passphrase == null) {
			return null;
		}
		byte[] digest = sha256(passphrase);
		if (digest == null) {
			return null;
		}
		// Example: the 32-byte SHA-256 digest gives 16 bytes for the salt and 16 for the IV, each
		// hex-encoded to 32 characters.
		String salt = new String(SHICryptoUtil.hexencode(Arrays.copyOfRange(digest, 0, 16)));
		String iv = new String(SHICryptoUtil.hexencode(Arrays.copyOfRange(digest, 16, 32)));
		byte[] encoded = new SHICryptoUtil(KEY_SIZE, ITERATION_COUNT).encrypt(salt, iv, passphrase, text.getBytes(StandardCharsets.UTF_8));
		if (encoded == null) {
			return null;
		}
		// Example: a code ending in "==" is returned without those two characters.
		return StringUtils.stripEnd(new String(encoded, StandardCharsets.US_ASCII), "=");
	}

	/**
	 * Decodes a code made by {@link #encode(String)}; an empty string when it can not be decoded.
	 */
	public static String decode(String code) {
		return decode(code, true);
	}

	/**
	 * Decodes a code made by {@link #encode(String)}. When the code is null, no passphrase is set or
	 * decoding fails, the result is an empty string if emptyOnFailure is set, otherwise null.
	 */
	public static String decode(String code, boolean emptyOnFailure) {
		String failure = emptyOnFailure ? "" : null;
		String passphrase = getPassphrase();
		// A null or empty code returns before the passphrase check, so nothing is logged for it.
		if (StringUtil.isNullOrEmpty(code)) {
			return failure;
		}
		if (passphrase == null) {
			LOGGER.error("no passphrase set in environment variable " + PASSPHRASE_ENV + ", can not decode");
			return failure;
		}
		try {
			byte[] decoded = new SHICryptoUtil(KEY_SIZE, ITERATION_COUNT).fullDecryptToByteArray(passphrase,
					code.getBytes(StandardCharsets.US_ASCII));
			if (decoded == null) {
				return failure;
			}
			return new String(decoded, StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			// a code without the salt/iv/cipher parts
			LOGGER.error("Decoding failed: " + e);
			return failure;
		}
	}

	private static String getPassphrase() {
		// Salt, IV and key all come from the passphrase, so codes made under one passphrase do not
		// decode under another.
		String passphrase = System.getenv(PASSPHRASE_ENV);
		// An empty variable counts as unset.
		return StringUtil.isNullOrEmpty(passphrase) ? null : passphrase;
	}

	private static byte[] sha256(String passphrase) {
		try {
			// Every Java platform must provide SHA-256, so the catch is not expected to run.
			return MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("Encoding failed: " + e);
			return null;
		}
	}
}
