/*
 * Holds a word and an overflow string, both set only in the constructor and then read.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl.boolop;

public class WordToken {
	private String word;
	private String overflow;
	
	public WordToken(String word, String overflow) {
		super();
		this.word = word;
		this.overflow = overflow;
	}
	
	public String getOverflow() {
		return overflow;
	}

	public String getWord() {
		return word;
	}

}
