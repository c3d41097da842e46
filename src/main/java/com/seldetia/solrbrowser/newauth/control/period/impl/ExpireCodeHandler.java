/*
 * Reads an expiry code and turns it into an id string and a duration in days. The constructor
 * first tries the legacy format through SHIAESUtil.decode when the code, with dashes removed, is
 * hex. Otherwise it falls back to the class's own scheme: each character is mapped back to a hex
 * digit, and the bytes are shifted by a random first byte. The second and third bytes hold the
 * days as a big-endian short, and the rest is the ISO-8859-1 id. encrypt builds the same scheme in
 * reverse, and both directions rely on the static character maps filled in the static initializer.
 */
package com.seldetia.solrbrowser.newauth.control.period.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.SHIAESUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ExpireCodeHandler {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ExpireCodeHandler.class);
	/**
	 * Shared by encrypt both for the offset byte and for picking each replacement character, so
	 * the same input gives different codes.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Keys are lowercase hex digits, each with the characters it may be written as; CHAR_TO_HEX is
	 * built as the inverse, so a character listed under two digits keeps whichever digit is
	 * iterated last.
	 */
	private static final Map<Character, char[]> HEX_TO_CHAR = new HashMap<Character, char[]>(16);
	private static final Map<Character, Character> CHAR_TO_HEX = new HashMap<Character, Character>(64);
	private String encryptedCode = null;
	/**
	 * These defaults remain when the code is empty or cannot be read: isValid false, codeId null,
	 * duration 0.
	 */
	private boolean isValid = false;
	private String codeId = null;
	private short duration = 0;
	
	static {
	    
	    initHexCharMaps();
	}

	public ExpireCodeHandler(String code) {
		
	  init(code);
	}
	
	private void init(String encryptedCode) {
	  	  
	    // The raw input is kept even when it turns out invalid, so getEncryptedCode always returns
	    // what was passed in.
	    this.encryptedCode = encryptedCode;
	  
	    if (StringUtil.isNullOrEmpty(encryptedCode)) {
		
	        return;
	    }
	    
	    CodeInfo codeInfo = null;
	    if (StringUtil.isHexString(encryptedCode.replace("-", ""))) {
	      
	        codeInfo = this.decryptOldCode(encryptedCode);
	    }
	    
		
	    // The new format is tried whenever the legacy path gave nothing usable, including
	    // hex-looking codes that failed the legacy checks.
	    if (codeInfo == null || StringUtil.isNullOrEmpty(codeInfo.pubInfo) || codeInfo.expireDays < 1) {
		
	      codeInfo = decrypt(encryptedCode);
	    }
	    
	    // A code is valid only with a non-empty id and at least one day; a negative short read
	    // from the bytes is rejected here.
	    if (codeInfo == null || StringUtil.isNullOrEmpty(codeInfo.pubInfo) || codeInfo.expireDays < 1) {
		
	        return;
	    }
	    
	    this.isValid = true;
	    this.codeId = codeInfo.pubInfo;
	    this.duration = codeInfo.expireDays;
	}
	
	public boolean isValid() {
	  
	    return this.isValid;
	}
	
	public short getDuration() {
	  
	    return this.duration;
	}
	
	public String getEncryptedCode() {
	  
	    return this.encryptedCode;
	}
	
	public String getCodeID() {
	  
	    return this.codeId;
	}
	
	private CodeInfo decryptOldCode(String encryptedCode) {
	  
	    if (StringUtil.isNullOrEmpty(encryptedCode)) {
	      
	        return null;
	    }
	    
        encryptedCode = encryptedCode.replace("-", "");
        
        String decryptedCode = SHIAESUtil.decode(encryptedCode);
            
        // The legacy plaintext must be exactly 16 characters: characters 0-5 give the id and
        // characters 6-8 give the days.
        if (decryptedCode.length() != 16) {
    
            return null;
        }    
        
        String pub = StringUtil.leftTrim(decryptedCode.substring(0, 6).trim(), "0");
        
        // StringUtil.toInt is given -1 as its default, so unreadable days fall below 1 and make
        // init fall back to the new format.
        short expireDays = (short) StringUtil.toInt(decryptedCode.substring(6, 9), -1);
        
        return new CodeInfo(pub, expireDays);
	}
		
	private CodeInfo decrypt(String code) {
		
	    if (StringUtil.isNullOrEmpty(code)) {
			
		    LOGGER.error("empty code");
		    return null;
	    }
	    
	    StringBuilder sb = new StringBuilder(code);
	    for (int i = 0; i < sb.length(); ++i) {
		
	        char currentChar = sb.charAt(i);
	        Character hexChar = CHAR_TO_HEX.get(sb.charAt(i));
	        if (hexChar == null) {
			
	            LOGGER.error("invalid character: " + currentChar);
	            return null;
	        }
			
	        sb.setCharAt(i, hexChar);
	    }
	    
	    byte[] bytes = StringUtil.fromHexString(sb.toString());
	    
	    // At least four bytes are required: the offset, two bytes for the days and one or more
	    // bytes for the id.
	    if (bytes != null && bytes.length >= 4) {
	      
		    byte rndByte = bytes[0];
		
		    for (int i = 1; i < bytes.length; ++i) {
			
		        // The compound subtraction narrows back to a byte, undoing encrypt's wrapping
		        // addition: with offset 0x02, a stored 0x20 becomes 0x1E.
		        bytes[i] -= rndByte;
		    }
	    } else {
	      
	        LOGGER.error("could not get bytes from hexString: " + sb.toString() + "; from code: " + code);
	        return null;
	    }
	    
	    // The days are read big-endian to match encrypt's putShort; for example, bytes 0x00 and
	    // 0x1E give 30.
	    ByteBuffer bb = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
	    bb.order(ByteOrder.BIG_ENDIAN);
	    bb.put(bytes[1]).put(bytes[2]);
	    short expireDays = bb.getShort(0);
        
	    String pub;
        try {
            
            // ISO-8859-1 maps each byte to one character, so the id round-trips byte for byte with
            // encrypt.
            pub = new String(bytes, 3, bytes.length - 3, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            
            LOGGER.error("error getting String from bytes", e);
            return null;
        }
	    
	    return new CodeInfo(pub, expireDays);
	}

	public static void main(String[] args) {

		new ExpireCodeHandler("");
		
		String encryptedCode = encrypt("", (short) 999);
		System.out.println(encryptedCode);
		
		ExpireCodeHandler ech2 = new ExpireCodeHandler(encryptedCode);
		System.out.print("decrypted: pub: " + ech2.getCodeID() + "; duration: " + ech2.getDuration());
	}
	
	/**
	 * Returns null for an empty id. For id "A", 30 days and offset 0x02, the bytes are 02 02 20 43
	 * (0x00+2, 0x1E+2, 0x41+2), which become the hex string "02022043" before character
	 * substitution.
	 */
	public static String encrypt(String pub, short expireDays) {
	
		if (StringUtil.isNullOrEmpty(pub)) {
		  
		    LOGGER.error("empty pub");
			return null;
		}
		
		byte[] pubBytes;
		try {
		
			pubBytes = pub.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
		
			LOGGER.error("error getting bytes from String", e);
			return null;
		}
		
		byte[] rndByte = new byte[1];
		RANDOM.nextBytes(rndByte);
		
		byte[] bToEncode = new byte[pubBytes.length + 3];
		bToEncode[0] = rndByte[0];
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
		byteBuffer.putShort(expireDays);
		byte[] expireDayBytes = byteBuffer.array();
		if (expireDayBytes.length != 2) {
		  
		    LOGGER.error("unexpected byte array size for short value " + expireDays);
		    return null;
		}
		bToEncode[1] = (byte) (expireDayBytes[0] + rndByte[0]);
		bToEncode[2] = (byte) (expireDayBytes[1] + rndByte[0]);
		
		for (int i = 3; i < pubBytes.length + 3; ++i) {
			
			bToEncode[i] = (byte) (pubBytes[i - 3] + rndByte[0]);
		}
		
		StringBuilder hexString = StringUtil.toHexStringBuilder(bToEncode);
		
		for (int i = 0; i < hexString.length(); ++i) {
			
			char currentChar = hexString.charAt(i);
			// Hex digits are lowercased because the replacement map is keyed by lowercase digits
			// only.
			if (!Character.isLowerCase(currentChar)) {
			  
			    currentChar = Character.toLowerCase(currentChar);
			}
			
			char[] replacements = HEX_TO_CHAR.get(currentChar);
			if (replacements == null) {
			  
			    LOGGER.error("invalid hex char: " + currentChar);
				return null;
			}
			
			hexString.setCharAt(i, replacements[RANDOM.nextInt(replacements.length)]);
		}
		
		return hexString.toString();
	}
	
	private static void initHexCharMaps() {
		
	    HEX_TO_CHAR.put('0', new char[]{});
		HEX_TO_CHAR.put('1', new char[]{});
		HEX_TO_CHAR.put('2', new char[]{});
		HEX_TO_CHAR.put('3', new char[]{});
		HEX_TO_CHAR.put('4', new char[]{});
		HEX_TO_CHAR.put('5', new char[]{});
		HEX_TO_CHAR.put('6', new char[]{});
		HEX_TO_CHAR.put('7', new char[]{});
		HEX_TO_CHAR.put('8', new char[]{});
		HEX_TO_CHAR.put('9', new char[]{});
		HEX_TO_CHAR.put('a', new char[]{});
		HEX_TO_CHAR.put('b', new char[]{});
		HEX_TO_CHAR.put('c', new char[]{});
		HEX_TO_CHAR.put('d', new char[]{});
		HEX_TO_CHAR.put('e', new char[]{});
		HEX_TO_CHAR.put('f', new char[]{});
		
		// Runs once in the static initializer, so both maps are complete before any instance is
		// built.
		for (Map.Entry<Character, char[]> currentEntry : HEX_TO_CHAR.entrySet()) {
			
			for (char curChar : currentEntry.getValue()) {
				
				CHAR_TO_HEX.put(curChar, currentEntry.getKey());
			}
		}
	}
	
	/**
	 * Holds one decoded result; the defaults (null id, -1 days) would fail init's validity check.
	 */
	private class CodeInfo {
	  
	    public String pubInfo = null;
	    public short expireDays = -1;
	    
	    public CodeInfo(String pubInfo, short expireDays) {
	      
	        this.pubInfo = pubInfo;
	        this.expireDays = expireDays;
	    }
	}
}
