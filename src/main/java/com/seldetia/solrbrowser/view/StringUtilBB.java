/*
 * Exposes string helpers to views: regex replacements, escaping, joining, a letter check,
 * substrings, date formatting, pattern matching and URL encoding, mostly by delegating to
 * StringUtil or Apache Commons.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Backing bean exposing string utility functions from
 * {@link StringUtil}.
 * 
 */
public class StringUtilBB {

	public String replaceBackslashesWithOneSlash(String replaceString) {
		// A run of one or more backslashes becomes a single slash, so a\\b and a\b both give a/b.
		return replaceString.replaceAll("(\\\\)+","/");
	}
	public String doubleBackslashes(String replaceString) {
		// Each backslash becomes two. The replacement text is doubled again because replaceAll
		// treats a backslash in it as an escape character.
		return replaceString.replaceAll("\\\\","\\\\\\\\");
	}
	public String doubleApostrophe(String replaceString) {
		// Each apostrophe gets a backslash in front of it, e.g. it's gives it\'s.
		return replaceString.replaceAll("'","\\\\'");
	}
	public String escapeJava(String content) {
		return StringEscapeUtils.escapeJava(content);
	}
	public String escapeJavaScript(String content) {
		return StringEscapeUtils.escapeJavaScript(content);
	}
	public String shorten(String input, int toLength) {
		return StringUtil.trimToSize(input, toLength, false, true, "...");
	}
	public String concat(String... strings) {
		// '\0' tells concatWithDelimiter to join with no separator, e.g. concat("a", "b") gives
		// "ab".
		return concatWithDelimiter('\0', strings);
	}
	public String concatArray(String delimiter, String[] strings) {
		String combinedString = "";
		// A null delimiter or a null array gives an empty string instead of an exception.
		if(delimiter != null && strings != null) {
			combinedString = Stream.of(strings).collect(Collectors.joining(delimiter));
		}
		return combinedString;
	}

	public String concatCollection(String delimiter, Collection<String> strings) {
		return strings.stream().collect(Collectors.joining(delimiter));
	}

	public String concatWithDelimiter(char delimiter, String... strings){
		// '\0' stands for no separator, so the NUL character itself can never be used as a
		// delimiter.
		String stringDelimiter = (delimiter == '\0') ? "" : String.valueOf(delimiter);
		return concatArray(stringDelimiter, strings);
	}

	public boolean isNullOrEmpty(String string) {
		return StringUtil.isNullOrEmpty(string);
	}
	public boolean hasLetterValue(String string) {
		boolean hasLetterValue = false;
		if(!StringUtil.isNullOrEmpty(string)) {
			// \W+ removes every non-word character. The result is true only if a letter, digit or
			// underscore is left, e.g. "--" gives false and "a-" gives true.
			string = string.replaceAll("\\W+", "");
			if(!StringUtil.isNullOrEmpty(string)) {
				hasLetterValue = true;
			}
		}

		return hasLetterValue;
	}

	public String substring(String string, int start){
		return StringUtils.substring(string, start);
	}

	public String substring(String string, int start, int end){
		return StringUtils.substring(string,start, end);
	}

	public String formatDate(Date date, String pattern){
		return DateUtil.formatDate(date, pattern);
	}
	public boolean matches(String input, String regex){
		// The regex must match the whole input, so matches("ab", "a") is false.
		return Pattern.matches(regex, input);
	}

	public String urlEncode(String input){
		return StringUtil.urlEncode(input, "UTF-8", true);
	}

}
