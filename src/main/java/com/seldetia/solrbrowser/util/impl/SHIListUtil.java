/*
 * Null-tolerant helpers for collections and arrays: emptiness tests, first-element access,
 * concatenation, removal into a copy or in place, and searching. Null inputs are mostly treated as
 * empty rather than rejected. The contains overloads rely on SHIProgrammingUtil.equals for
 * null-aware matching.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

public class SHIListUtil {
	
	/**
	 * Parameter names for asking for a sublist by start and size; this class never reads them.
	 */
	public static final String SHI_LIST_SUBLIST_START_PARAM = "sublistStart";
	public static final String SHI_LIST_SUBLIST_SIZE_PARAM = "sublistSize";

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIMapUtil.class);
	
	public static boolean isNullOrEmpty( Collection<?> list ) {
		
		if( list == null )
			return true;
		
		return list.isEmpty();
	}
	
	public static <T> List<T> reverseCopy( List<T> list ) {
	
		if( isNullOrEmpty( list ) )
			return Collections.emptyList();

		// Inserting each element at the head of a LinkedList costs a constant amount per step and
		// reverses the order, so [a,b,c] becomes [c,b,a]. A null or empty input gives the
		// immutable empty list, so callers must not add to that result.
		List<T> copy = new LinkedList<>();

		for( T entry : list )
			copy.add( 0, entry );

		return copy;
	}

	/**
	 * True for null, for an empty array, or when every entry is empty (after trimming, when
	 * asked). The loop stops at the first non-empty entry, so with trim {" ", "x"} is false and {"
	 * ", ""} is true.
	 */
	public static boolean isNullOrEmpty( String[] list, boolean trim ) {
		
		if( list == null )
			return true;
		
		boolean foundValue = false;
		
		for( String item : list ) {
			
			final String handle = trim ? item.trim() : item;
			
			if( !foundValue && !StringUtil.isNullOrEmpty(handle) ) {
				
				foundValue = true;
				break;
			}
		}
		
		return !foundValue;
	}

	/**
	 * The static type here is T[], so the generic length check is used even for String arrays:
	 * {""} returns "".
	 */
	public static <T> T getFirstValue( T[] array ) {

		if( isNullOrEmpty( array ) )
			return null;

		return array[ 0 ];
	}
	
	public static boolean isNullOrEmpty( String[] array ) {

		return isNullOrEmpty( array, true );
	}

	public static <T> boolean isNullOrEmpty( T[] array ) {

		if( array == null )
			return true;

		return array.length < 1;
	}
	
	/**
	 * 
	 * @param collection
	 * @return null if the supplied {@link Collection} is null or empty, 
	 *                 the first value otherwise
	 */
	public static <T> T getFirstValue( Collection<T> collection ) {
		
		if( isNullOrEmpty( collection ) )
			return null;

		return collection.iterator().next();
	}
	
	public static <T> List<T> combine(List<T> list1, List<T> list2) {
		
		List<T> newList = new ArrayList<>();
		
		if (list1 != null)
			newList.addAll(list1);
		
		if (list2 != null)
			newList.addAll(list2);
		
		return newList;
	}
	
	/**
	 * List.remove(Object) drops only the first match for each argument, so [a,a,b] without a gives
	 * [a,b]. The input list is left unchanged.
	 */
	@SuppressWarnings({ "unchecked" })
	public static <T> List<T> newListWithout(List<T> list, T ... toRemove) {
		
		List<T> newList = new ArrayList<>();
		
		if (list != null)
			newList.addAll(list);
		
		for (T current : toRemove)
			newList.remove(current);
		
		return newList;
	}
	
	/**
	 * Same removal as newListWithout, but done on the given list itself, which must be modifiable;
	 * null is passed back as is.
	 */
	@SuppressWarnings({ "unchecked" })
	public static <T> List<T> thisListWithout(List<T> list, T ... toRemove) {
		
		if (list == null)
			return list;
		
		for (T current : toRemove)
			list.remove(current);
		
		return list;
	}
	
	/**
	 * A null element matches a null toFind only when includeNull is true.
	 */
	public static <T> boolean contains(Collection<T> col, T toFind, boolean includeNull) {
		
		return contains(col, ele -> SHIProgrammingUtil.equals(ele, toFind, includeNull));
	}
	
	public static <T> boolean contains(Collection<T> col, Predicate<? super T> predicate) {
		
		if (col == null)
			return false;
		
		// The predicate may run on several threads at once and in any order, so it should have no
		// side effects.
		return col.parallelStream().filter(predicate).findAny().isPresent();
	}
}
