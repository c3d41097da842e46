/*
 * Encrypts and decrypts data with AES in CBC mode and PKCS5 padding, using a key derived from a
 * passphrase with PBKDF2-HMAC-SHA1. encrypt produces Base64 of the text
 * salt::iv::Base64(ciphertext), where salt and iv are hex strings; fullDecryptToByteArray undoes
 * the outer Base64, splits on :: and passes the three parts to decrypt. Both paths derive the key
 * in generateKey and run the shared Cipher through doFinal, which reinitialises it on each call.
 * Errors are logged and become null results.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Crypto-Util for decoding and possibly encoding base64-encoded strings/bytes that have been aes-encrypted.
 *
 */
public class SHICryptoUtil {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHICryptoUtil.class);
    /**
     * Derived key length in bits, passed to PBEKeySpec; AES accepts 128, 192 or 256.
     */
    private final int keySize;
    /**
     * PBKDF2 iteration count; decryption must use the same value as encryption, or the derived key
     * differs.
     */
    private final int iterationCount;
    /**
     * One Cipher shared by every call on this instance; Cipher is not thread-safe and doFinal
     * reinitialises it, so concurrent calls on one instance can interfere.
     */
    private final Cipher cipher;
   

    /**
     * Instance for AES/CBC/PKCS5Padding 
     * @param keySize the bit size
     * @param iterationCount the count for iterations
     */
    public SHICryptoUtil(int keySize, int iterationCount) {
        this.keySize = keySize;
        this.iterationCount = iterationCount;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw fail(e);
        }
    }
 

    public String fullDecryptToString(String passPhrase, byte[] encodedBytes)
    {
    	if (encodedBytes==null) {
    		LOGGER.error("Decoding Failed: input is null");
    		return null;
    	}
    	byte[] decodedBytes=fullDecryptToByteArray(passPhrase, encodedBytes);
    	if (decodedBytes==null) {
    		return null;
    	}
    	// Builds the text with the platform default charset.
    	return new String(decodedBytes);
    }
    
    public String fullDecryptToString(String passPhrase, String encodedString) {
    	if (encodedString==null) {
    		LOGGER.error("Decoding Failed: input is null");
    		return null;
    	}
    	// The encoded form is Base64, which is ASCII, so the default charset gives the same bytes.
    	byte[] decodedBytes=encodedString.getBytes();
    	return fullDecryptToString(passPhrase,decodedBytes);
    }
    
    public byte[] fullDecryptToByteArray(String passPhrase, byte[] encodedBytes) {
    	if (encodedBytes==null) {
    		LOGGER.error("Decoding Failed: input is null");
    		return null;
    	}
    	String afterFirstBase64;
    	
    	try {
        	// Outer layer: Base64 of the text salt::iv::ciphertextBase64 that encrypt produces;
        	// invalid Base64 is logged and yields null.
        	afterFirstBase64=new String(Base64.getDecoder().decode(encodedBytes));
    	} catch (Exception e) {
    		LOGGER.error("Decoding Failed at first Base64 decoding: "+e);
    		return null;
    	}
    	
        // Fields are positional: index 0 is the hex salt, 1 the hex IV and 2 the Base64
        // ciphertext, while the passphrase goes in as the third argument of decrypt.
        byte[] decodedBytes=decrypt(afterFirstBase64.split("::")[0], afterFirstBase64.split("::")[1], passPhrase,afterFirstBase64.split("::")[2]);
        if (decodedBytes==null) {
        	return null;
        }
        
        return decodedBytes;
    }


    /**
     * Decrypt data with the given data attributes.
     * @param salt salt
     * @param iv intialization vector (of the cipher)
     * @param passphrase the passwordphrase that is the core information to decrypt this data
     * @param ciphertextBase64 base64 encoded cipher that has to be decoded
     * @return deciphered data as bytes or null
     */
    private byte[] decrypt(String salt, String iv, String passphrase, String ciphertextBase64) {
    	try{
    		// The same salt, passphrase and iteration settings as in encrypt reproduce the key;
    		// any other passphrase gives a different key.
    		SecretKey key = generateKey(salt, passphrase);
    		byte[] ciphertext = Base64.getDecoder().decode(ciphertextBase64);
    		
	    	// doFinal returns null on key, IV or padding errors; with a wrong key the padding
	    	// check normally fails.
	    	byte[] decrypted = doFinal(Cipher.DECRYPT_MODE, key, iv, ciphertext);
	    	
	    	return decrypted;
    	} catch(Exception e) {
    		LOGGER.error("Decoding Failed:" + e);
    	}
    	return null;
    }
    
    /**
     * Encrypt data with the given data attributes.
     * @param salt salt
     * @param iv intialization vector (of the cipher)
     * @param passphrase the passwordphrase that is the core information to decrypt this data
     * @param data the given data as bytes that has to be ciphered
     * @return ciphered data as bytes or null
     */
    public byte[] encrypt(String salt, String iv, String passphrase, byte[] data) {
    	try{
    	long timerKeyStart=System.nanoTime();
	    	SecretKey key = generateKey(salt, passphrase);
	    	long timerKeyEnd=System.nanoTime();
	    	long timerCipherStart=System.nanoTime();
	    	byte[] ciphertext = doFinal(Cipher.ENCRYPT_MODE, key, iv, data);
	    	long timerCipherEnd=System.nanoTime();
	    	long timerB64Start=System.nanoTime();
	    	String ciphertextBase64=Base64.getEncoder().encodeToString(ciphertext);
	    	long timerB64End=System.nanoTime();
	    	// Salt and IV travel in clear text beside the ciphertext, so decryption needs only the
	    	// passphrase in addition to this output.
	    	String additional=salt+"::"+iv+"::"+ciphertextBase64;
	    	long timerEncodeStart=System.nanoTime();
		    // The charset name is fixed to UTF-8; the checked UnsupportedEncodingException is
		    // handled by the general catch below.
		    byte[] result=Base64.getEncoder().encode(additional.getBytes("UTF-8"));
		    long timerEncodeEnd=System.nanoTime();
		    
		    long rtCipher=(timerCipherEnd-timerCipherStart);
		    long rtB64=(timerB64End-timerB64Start);
		    long rtEncode=(timerEncodeEnd-timerEncodeStart);
		    long rtKey=(timerKeyEnd-timerKeyStart);
		    rtCipher=rtCipher/1000000000;
		    rtB64=rtB64/1000000000;
		    rtEncode=rtEncode/1000000000;
		    rtKey=rtKey/1000000000;
		    return result;
	    	
    	} catch(Exception e) {
    		LOGGER.error("Encrypting Failed:"+e);
    	}
	    	
	    return null;
    }
    
    private byte[] doFinal(int encryptMode, SecretKey key, String iv, byte[] bytes) {
        try {
            // The IV is hex-decoded and must give 16 bytes, the AES block size, for example from
            // 32 hex characters; other lengths raise InvalidAlgorithmParameterException and return
            // null.
            cipher.init(encryptMode, key, new IvParameterSpec(hex(iv)));
            return cipher.doFinal(bytes);
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            return null;
        }
    }

    private SecretKey generateKey(String salt, String passphrase) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The salt is hex-decoded; keySize is in bits, so 256 yields a 32-byte AES key.
            KeySpec spec = new PBEKeySpec(passphrase.toCharArray(), hex(salt), iterationCount, keySize);
            // Rewraps the raw PBKDF2 output as an AES key, since the key from the factory carries
            // the PBKDF2 algorithm name.
            SecretKey key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
            return key;
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            return null;
        }
    }
    
    public static char[] hexencode(byte[] data) {
    	// Lower-case hex, two characters per byte: {0x0a, 0x1b} gives 0a1b.
    	return Hex.encodeHex(data);
    }

    public static byte[] hex(String hexString) {
        try {
            // Reverse of hexencode; an odd length or a non-hex character becomes an
            // IllegalStateException, which encrypt and decrypt catch as a general exception and
            // turn into null.
            return Hex.decodeHex(hexString.toCharArray());
        }
        catch (DecoderException e) {
            throw new IllegalStateException(e);
        }
    }

    private IllegalStateException fail(Exception e) {
    	
        return null;
    }


}
