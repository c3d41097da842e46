/*
 * Stream-based helpers for collections and maps: ready-made predicates, grouping, filtering into
 * new lists, all-match checks, and a query-string-like rendering of a map. Each method builds a
 * fresh result from a stream and leaves its input unchanged.
 */
package com.seldetia.solrbrowser.util.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

public class StreamUtil {
	public final static Predicate<Object> isNotNull = Objects::nonNull;
	public final static Predicate<Object> isString = String.class::isInstance;
	/**
	 * isString runs first, so the cast in the second predicate only ever sees strings; null and
	 * non-strings fail.
	 */
	public final static Predicate<Object> isNonEmptyString = isString.and(s -> !StringUtils.isEmpty ((String) s));
	
	public static <K, V> Map<K, List<V>> groupByResult (Collection<V> elements, Function<V, K> toCheck) {
		// Keys come from applying toCheck to each element; elements that share a key keep their
		// encounter order in that key's list.
		return elements.stream().collect (Collectors.groupingBy (toCheck));
	}
	
	public static boolean allNotNull (Collection<? extends Object> toCheck) {
		return allMatch (toCheck, Objects::nonNull);
	}
	
	public static <T> boolean allMatch (Collection<T> toCheck, Predicate<Object> toMatch) {
		// The predicate takes Object so that shared ones such as isNotNull fit; an empty
		// collection yields true.
		return toCheck.stream().allMatch (toMatch);
	}
	
	public static <T> Collection<T> filter (Collection<T> toFilter, Predicate<? super T> by) {
		return toFilter.stream ().filter (by).collect (Collectors.toList ());
	}
	
	
	/**
	 * Renders each entry as key=value& and keeps a trailing & after the last entry; returns null
	 * for a null or empty map. The type of the first value picks the mode for every entry: for
	 * collections and String arrays only the first element is written, e.g. {q=[a,b]} gives
	 * "q=a&".
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> String concatMapEntries (Map<K, V> toConcat){
		if (toConcat == null || toConcat.values() == null || toConcat.values().size() < 1) {
			return null;
		}

		Stream<String> mappedStream = null;
		Object first = toConcat.values().toArray() [0];

		if (first instanceof Collection) {
			mappedStream = toConcat.entrySet().stream()
					.map (entry -> entry.getKey () + "=" + ((Collection<V>)entry.getValue()).toArray () [0] + "&");
		} else if (first instanceof String[]) {
			mappedStream = toConcat.entrySet ().stream ()
					.map (entry -> entry.getKey () + "=" + ((String[]) entry.getValue ()) [0] + "&");
		} else {
			mappedStream = toConcat.entrySet().stream()
					.map (entry -> entry.getKey () + "=" + entry.getValue () + "&");
		}
		
		return mappedStream.collect(Collectors.joining());
	}
	
	public static <T> List<T> filterList (List<T> toFilter, Predicate<? super T> by) {
		return toFilter.stream ().filter (by).collect (Collectors.toList ());
	}
	
	
	public static Predicate<String> notNullOrEmpty() {
		return s -> !StringUtil.isNullOrEmpty(s);
	}
	
	
	/**
	 * Merge function for toMap-style collectors that keeps the later value when keys collide.
	 */
	public static <T> BinaryOperator <T> useNewValue() {
		return (first, second) -> second;
	}
}
