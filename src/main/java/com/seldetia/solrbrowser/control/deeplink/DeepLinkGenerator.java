package com.seldetia.solrbrowser.control.deeplink;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.HashUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Generator to create a deep link to a result document. The url is extended by a parameter
 * holding the encrypted md5 hash of the url and the current time in milliseconds.
 */
public class DeepLinkGenerator {

	private Cipher encypher, decypher;
	private IConfigurationServiceProvider config;
	private String paramKey;

	/**
	 * default constructor for bean support
	 */
	public DeepLinkGenerator() {
		// for bean support
	}

	/**
	 * constructs the object with a configprovider
	 * @param config the provider to use
	 */
	public DeepLinkGenerator(IConfigurationServiceProvider config) {
		this();
		this.config = config;
	}

	/**
	 * @return the config
	 */
	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	/**
	 * @param config the config to set
	 */
	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	/**
	 * initiate the encryption and decryption of the query part of the url
	 *  
	 */
	private void initCipher() {
		final String key = getConfig().getStringEntry("", PropertieEntry.CIPHER_KEY);
		final String alg = getConfig().getStringEntry("", PropertieEntry.CIPHER_ALGORITHM);
		// The key bytes use the platform default charset, so the derived key can differ between
		// JVMs with different default encodings.
		final byte[] keyData = key.getBytes();

		final SecretKeySpec keySpec = new SecretKeySpec(keyData, alg);
		try {
			encypher = Cipher.getInstance(alg);

			encypher.init(Cipher.ENCRYPT_MODE, keySpec);

			decypher = Cipher.getInstance(alg);

			decypher.init(Cipher.DECRYPT_MODE, keySpec);

		} catch (final Exception e) {
			// A failure here is only printed; the cipher fields then stay null and the following
			// doFinal call throws a NullPointerException.
			e.printStackTrace();
		}
	}

	/**
	 * generates an md5 hash string for the given input.
	 * 
	 * @see HashUtil#getStringHash(String, String)
	 * @param input the string that will be hashed by md5 algorithm
	 * @return the md5 hash
	 */
	protected String md5(String input) {
		String result = null;
		try {
			result = HashUtil.getStringHash(input, "md5");
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * encrypts the string and encodes the result as Base64.
	 * 
	 * @param input the string to be crypted
	 * @return the crypted input
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	protected String encrypt(String input) throws IllegalBlockSizeException,
			BadPaddingException {
		final byte[] bytes;
		if (encypher == null) {
			initCipher();
		}
		bytes = encypher.doFinal(input.getBytes());
		return Base64.encodeBase64String(bytes);
	}

	/**
	 * method to create the deep link url depending on the hash of the url without any
	 * extensions, the order of the query part possibly should be sorted, since the md5 hash
	 * depends on the exact same url.
	 * 
	 * @param url the url to enhance
	 * @return the deeplink url
	 */
	public String generateUrl(String url) {
		try {
			url = SHIUrlUtil.removeJSessionIdFromUrl(url);
			final String md = md5(url);
			// The plain text has the form "<md5 of url>|<millis>", for example
			// "abc...|1700000000000", so a later decrypt can be split at the pipe.
			final String toCrypt = md + "|" + String.valueOf(System.currentTimeMillis());
			final String crypt = encrypt(toCrypt);

			// The parameter is appended with "&", so the given url is expected to already carry a
			// query part.
			return url + "&" + getParamKey() + "=" + crypt;
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String decrypt(String param) {
		byte[] crypt;

		if (decypher == null) {
			initCipher();
		}

		// spaces come from '+' characters decoded in the url
		if (param.contains(" ")) {
			param = param.replaceAll(" ", "+");
		}

		try {
			crypt = decypher.doFinal(Base64.decodeBase64(param));
			return new String(crypt);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getParamKey() {
		// Falls back to "param" when no key is set; nothing in this class sets paramKey otherwise.
		if (StringUtil.isNullOrEmpty(paramKey)) {
			paramKey = "param";
		}
		return paramKey;
	}

}
