/*
 * Helpers for slash-separated alias chains, where "a/b/c" yields "c" as the alias and "b" at level
 * 1. makeAlias prefixes the seed's MD5-based id.
 */
package com.seldetia.solrbrowser.util.impl;

public class SHICDPUtil {

	private SHICDPUtil() {

	}

	public static String getAliasFromAliasChain(String aliasChain) {
		if (aliasChain == null) {
			return null;
		}
		return aliasChain.replaceFirst(".*\\/", "");
	}

	public static String makeAlias(String seed, String prefix) {
		return prefix + SHIConvertUtil.getMD5Id(seed);
	}

	public static String getLevelFromAliasChain(String aliasChain, int level) {
		if (aliasChain == null) {
			return null;
		}
		String[] levels = aliasChain.split("\\/");
		// A level outside the split array gives null rather than an exception.
		return levels.length > level ? levels[level] : null;
	}

}
