/*
 * Builds a lookup table from HTML character-reference spellings to the characters they stand for,
 * for callers that replace such references in text. Every call to getEntityMap creates and fills a
 * new HashMap, so a caller may change its copy without affecting others, at the cost of repeating
 * about two hundred insertions per call. Keys are matched as exact strings, which is why the same
 * character appears under many spellings: named entities, decimal references and several
 * hexadecimal forms in both letter cases.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.util.HashMap;

public class EntityUtil 
{
	@SuppressWarnings("unused")
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(EntityUtil.class);

	/**
	 * Returns a mutable map whose keys include the leading ampersand and the trailing semicolon,
	 * so a caller must look up or replace the whole reference, for example "&uuml;" rather than
	 * "uuml".
	 */
	public static HashMap<String, String> getEntityMap() 
	{
		HashMap<String, String> entityMap = new HashMap<String, String>();
		
		// Named entities for the German umlauts and sharp s, plus a few symbols; names are
		// case-sensitive, so "&auml;" and "&Auml;" are separate keys with lower- and upper-case
		// results.
		entityMap.put("&auml;", "\u00e4");
		entityMap.put("&ouml;", "\u00f6");
		entityMap.put("&uuml;", "\u00fc");
		entityMap.put("&Auml;", "\u00c4");
		entityMap.put("&Ouml;", "\u00d6");
		entityMap.put("&Uuml;", "\u00dc");
		entityMap.put("&sect;", "\u00a7");
		entityMap.put("&para;", "\u00a7");
		entityMap.put("&szlig;", "\u00df");
		// The quotation mark is also mapped by its decimal and hexadecimal numbers further down,
		// so each spelling resolves to the same character.
		entityMap.put("&quot;", "\"");
		entityMap.put("&trade;", "\u2122");
		entityMap.put("&thinsp;", "\u2009");
		entityMap.put("&#34;", "\"");
		// Unlike its neighbours, this key's value is not the character with code 153 but the same
		// trade mark sign that "&trade;" and "&#8482;" produce.
		entityMap.put("&#153;", "\u2122");
		// The run from 161 through 255 lists every number in that range in order, one key per
		// value.
		entityMap.put("&#161;", "\u00a1");
		entityMap.put("&#162;", "\u00a2");
		entityMap.put("&#163;", "\u00a3");
		entityMap.put("&#164;", "\u00a4");
		entityMap.put("&#165;", "\u00a5");
		entityMap.put("&#166;", "\u00a6");
		entityMap.put("&#167;", "\u00a7");
		entityMap.put("&#168;", "\u00a8");
		entityMap.put("&#169;", "\u00a9");
		entityMap.put("&#170;", "\u00aa");
		entityMap.put("&#171;", "\u00ab");
		entityMap.put("&#172;", "\u00ac");
		entityMap.put("&#173;", "\u00ad");
		entityMap.put("&#174;", "\u00ae");
		entityMap.put("&#175;", "\u00af");
		entityMap.put("&#176;", "\u00b0");
		entityMap.put("&#177;", "\u00b1");
		entityMap.put("&#178;", "\u00b2");
		entityMap.put("&#179;", "\u00b3");
		entityMap.put("&#180;", "\u00b4");
		entityMap.put("&#181;", "\u00b5");
		entityMap.put("&#182;", "\u00b6");
		entityMap.put("&#183;", "\u00b7");
		entityMap.put("&#184;", "\u00b8");
		entityMap.put("&#185;", "\u00b9");
		entityMap.put("&#186;", "\u00ba");
		entityMap.put("&#187;", "\u00bb");
		entityMap.put("&#188;", "\u00bc");
		entityMap.put("&#189;", "\u00bd");
		entityMap.put("&#190;", "\u00be");
		entityMap.put("&#191;", "\u00bf");
		entityMap.put("&#192;", "\u00c0");
		entityMap.put("&#193;", "\u00c1");
		entityMap.put("&#194;", "\u00c2");
		entityMap.put("&#195;", "\u00c3");
		entityMap.put("&#196;", "\u00c4");
		entityMap.put("&#197;", "\u00c5");
		entityMap.put("&#198;", "\u00c6");
		entityMap.put("&#199;", "\u00c7");
		entityMap.put("&#200;", "\u00c8");
		entityMap.put("&#201;", "\u00c9");
		entityMap.put("&#202;", "\u00ca");
		entityMap.put("&#203;", "\u00cb");
		entityMap.put("&#204;", "\u00cc");
		entityMap.put("&#205;", "\u00cd");
		entityMap.put("&#206;", "\u00ce");
		entityMap.put("&#207;", "\u00cf");
		entityMap.put("&#208;", "\u00d0");
		entityMap.put("&#209;", "\u00d1");
		entityMap.put("&#210;", "\u00d2");
		entityMap.put("&#211;", "\u00d3");
		entityMap.put("&#212;", "\u00d4");
		entityMap.put("&#213;", "\u00d5");
		entityMap.put("&#214;", "\u00d6");
		entityMap.put("&#215;", "\u00d7");
		entityMap.put("&#216;", "\u00d8");
		entityMap.put("&#217;", "\u00d9");
		entityMap.put("&#218;", "\u00da");
		entityMap.put("&#219;", "\u00db");
		entityMap.put("&#220;", "\u00dc");
		entityMap.put("&#221;", "\u00dd");
		entityMap.put("&#222;", "\u00de");
		entityMap.put("&#223;", "\u00df");
		entityMap.put("&#224;", "\u00e0");
		entityMap.put("&#225;", "\u00e1");
		entityMap.put("&#226;", "\u00e2");
		entityMap.put("&#227;", "\u00e3");
		entityMap.put("&#228;", "\u00e4");
		entityMap.put("&#229;", "\u00e5");
		entityMap.put("&#230;", "\u00e6");
		entityMap.put("&#231;", "\u00e7");
		entityMap.put("&#232;", "\u00e8");
		entityMap.put("&#233;", "\u00e9");
		entityMap.put("&#234;", "\u00ea");
		entityMap.put("&#235;", "\u00eb");
		entityMap.put("&#236;", "\u00ec");
		entityMap.put("&#237;", "\u00ed");
		entityMap.put("&#238;", "\u00ee");
		entityMap.put("&#239;", "\u00ef");
		entityMap.put("&#240;", "\u00f0");
		entityMap.put("&#241;", "\u00f1");
		entityMap.put("&#242;", "\u00f2");
		entityMap.put("&#243;", "\u00f3");
		entityMap.put("&#244;", "\u00f4");
		entityMap.put("&#245;", "\u00f5");
		entityMap.put("&#246;", "\u00f6");
		entityMap.put("&#247;", "\u00f7");
		entityMap.put("&#248;", "\u00f8");
		entityMap.put("&#249;", "\u00f9");
		entityMap.put("&#250;", "\u00fa");
		entityMap.put("&#251;", "\u00fb");
		entityMap.put("&#252;", "\u00fc");
		entityMap.put("&#253;", "\u00fd");
		entityMap.put("&#254;", "\u00fe");
		entityMap.put("&#255;", "\u00ff");
		// 8482 is 0x2122, matching the hexadecimal keys for the same sign at the end of the table.
		entityMap.put("&#8482;", "\u2122");
		
		// Hexadecimal variants for one character: with and without a "0x" prefix after "&#", with
		// and without leading zeros, and in both letter cases, since lookups do not normalise the
		// spelling.
		entityMap.put("&#0x00E4;", "\u00e4");
		entityMap.put("&#0x00e4;", "\u00e4");
		entityMap.put("&#x00e4;", "\u00e4");
		entityMap.put("&#xe4;", "\u00e4");
		entityMap.put("&#x00E4;", "\u00e4");
		entityMap.put("&#xE4;", "\u00e4");
		// A key that is put twice replaces the earlier entry with the same value, so repeats such
		// as this one leave the map unchanged.
		entityMap.put("&#xe4;", "\u00e4");
		
		// Each block below repeats this set of spellings for one umlaut, the sharp s or the
		// section sign.
		entityMap.put("&#0x00F6;", "\u00f6");
		entityMap.put("&#0x00f6;", "\u00f6");
		entityMap.put("&#x00F6;", "\u00f6");
		entityMap.put("&#x00f6;", "\u00f6");
		entityMap.put("&#xf6;", "\u00f6");
		entityMap.put("&#xF6;", "\u00f6");
		entityMap.put("&#0xf6;", "\u00f6");
		entityMap.put("&#0xF6;", "\u00f6");
		
		
		entityMap.put("&#0x00FC;", "\u00fc");
		entityMap.put("&#0x00fc;", "\u00fc");
		entityMap.put("&#x00FC;", "\u00fc");
		entityMap.put("&#x00fc;", "\u00fc");
		entityMap.put("&#xfc;", "\u00fc");
		entityMap.put("&#xFC;", "\u00fc");
		entityMap.put("&#0xfc;", "\u00fc");
		entityMap.put("&#0xFC;", "\u00fc");
		
		
		entityMap.put("&#0x00C4;", "\u00c4");
		entityMap.put("&#0x00c4;", "\u00c4");
		entityMap.put("&#x00C4;", "\u00c4");
		entityMap.put("&#x00c4;", "\u00c4");
		entityMap.put("&#xc4;", "\u00c4");
		entityMap.put("&#xC4;", "\u00c4");
		entityMap.put("&#0xC4;", "\u00c4");
		entityMap.put("&#0xc4;", "\u00c4");
		entityMap.put("&#xc4;", "\u00c4");
		
		
		entityMap.put("&#0x00D6;", "\u00d6");
		entityMap.put("&#0x00d6;", "\u00d6");
		entityMap.put("&#0xd6;", "\u00d6");
		entityMap.put("&#x00D6;", "\u00d6");
		entityMap.put("&#x00d6;", "\u00d6");
		entityMap.put("&#xd6;", "\u00d6");
		entityMap.put("&#xD6;", "\u00d6");
		entityMap.put("&#0xD6;", "\u00d6");
		
		
		entityMap.put("&#0x00DC;", "\u00dc");
		entityMap.put("&#0x00dc;", "\u00dc");
		entityMap.put("&#x00DC;", "\u00dc");
		entityMap.put("&#x00dc;", "\u00dc");
		entityMap.put("&#xdc;", "\u00dc");
		entityMap.put("&#xDC;", "\u00dc");
		entityMap.put("&#0xdc;", "\u00dc");
		entityMap.put("&#0xDC;", "\u00dc");
		
		
		// For sharp s and the section sign the set also includes three-digit forms such as
		// "&#x0df;" and, here, one mixed-case spelling; any other mix of cases has no key.
		entityMap.put("&#xdf;", "\u00df");
		entityMap.put("&#xdF;", "\u00df");
		entityMap.put("&#x00df;", "\u00df");
		entityMap.put("&#x00DF;", "\u00df");
		entityMap.put("&#0x00df;", "\u00df");
		entityMap.put("&#0x00DF;", "\u00df");
		entityMap.put("&#x0df;", "\u00df");
		entityMap.put("&#x0DF;", "\u00df");
		
		
		entityMap.put("&#xa7;", "\u00a7");
		entityMap.put("&#xA7;", "\u00a7");
		entityMap.put("&#x00a7;", "\u00a7");
		entityMap.put("&#x00A7;", "\u00a7");
		entityMap.put("&#0x00a7;", "\u00a7");
		entityMap.put("&#0x00A7;", "\u00a7");
		entityMap.put("&#x0a7;", "\u00a7");
		entityMap.put("&#x0A7;", "\u00a7");
		
		
		// Only the four-digit hexadecimal forms are listed for the quotation mark and the trade
		// mark sign; shorter spellings such as "&#x22;" have no key.
		entityMap.put("&#x0022;", "\"");
		entityMap.put("&#0x0022;", "\"");
		
		
		entityMap.put("&#x2122;", "\u2122");
		entityMap.put("&#0x2122;", "\u2122");
		
		// References not listed above have no entry, so the caller decides what to do with them.
		return entityMap;
	}
	

}
