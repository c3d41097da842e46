package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Ciphers and deciphers the parameter provided.
 */
public class ParamCypherController extends Controller {

	/** Used to cipher the parameters. */
    private Cipher encypher;
    
    /** Used to decipher the parameters. */
    private Cipher decypher;

    
    
    /**
     * Initializes the ciphers with the key provided by the configuration.
     */
	private void initCiphers() {
		// Key and algorithm are read with an empty property prefix, so both are global settings
		// rather than per-controller ones.
		String key = getConfiguration().getStringEntry("", PropertieEntry.CIPHER_KEY);
        String algorithm = getConfiguration().getStringEntry("", PropertieEntry.CIPHER_ALGORITHM);
		
		// The key bytes come from the platform default charset, so the same key string must give
		// the same bytes wherever a parameter is ciphered or deciphered.
		byte[] keyData = key.getBytes();
        SecretKeySpec secretkeySpec = new SecretKeySpec(keyData, "Blowfish");

        try {
            // Both ciphers share one key spec, so decypherParam reverses encypherParam.
            encypher = Cipher.getInstance(algorithm);
            encypher.init(Cipher.ENCRYPT_MODE, secretkeySpec);

            decypher = Cipher.getInstance(algorithm);
            decypher.init(Cipher.DECRYPT_MODE, secretkeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * Decodes the given String.
	 * 
	 * @param param The String to decode.
	 * @return A String, containing the decoded (plain text) Data.
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
    public String decypherParam(String param) throws IllegalBlockSizeException, BadPaddingException {
        // The ciphers are built on first use from the configuration rather than at construction.
        if (decypher == null) {
            initCiphers();
        }
        
        // A Base64 '+' becomes a space when a value goes through URL form decoding; turning spaces
        // back into '+' restores the ciphertext before decoding.
        if (param.contains(" ")) {
            param = param.replaceAll(" ", "+");
        }
        
        return new String(decypher.doFinal(Base64.decodeBase64(param.getBytes())));
    }

    /**
     * Encodes the given String.
     * 
     * @param param A String, to encode.
     * @return A String, containing the encoded Data.
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String encypherParam(String param) throws IllegalBlockSizeException, BadPaddingException {
        if (encypher == null) {
            initCiphers();
        }
        // The output is standard Base64 and may hold '+', '/' and '=', which is why decypherParam
        // restores '+' from spaces.
        return Base64.encodeBase64String(encypher.doFinal(param.getBytes()));
    }

}
