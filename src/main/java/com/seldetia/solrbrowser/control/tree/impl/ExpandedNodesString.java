package com.seldetia.solrbrowser.control.tree.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Matcher;

/**
 * Keeps the expanded nodes as one string of aliases: ">" leads to a first child, "<" climbs back
 * one level, "|" separates siblings. Example: "a>b<c" means b is expanded under a and c is a
 * sibling of a.
 */
class ExpandedNodesString {
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** logging */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger( ExpandedNodesString.class);
	/** 'Following/preceding sibling' delimiter */
	private static final char SIBLING_DELIMITER = '|';
	/** 'Previous sibling, parent or parents sibling' delimiter' */
	private static final char LEVEL_UP = '<';
	/** 'Next sibling, first child or childs sibling' delimiter */
	private static final char LEVEL_DOWN = '>';
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** {@link StringBuilder} object containing all expanded nodes - Aliases separated by ">" (previous --> next) and "<" (next --> previous) */
	private StringBuilder expandedNodesString = new StringBuilder();
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Inserts an alias chain into the expandend nodes
	 * 
	 * @param aliasChain aliases separated by "/"
	 */
	public void insertAliasChain( final String aliasChain) {
		if( aliasChain == null) { LOGGER.error( "aliasChain is null"); return; }
		// First chain into an empty string is stored as is with "/" turned into ">", so "a/b"
		// becomes "a>b".
		if( expandedNodesString.length() < 1) { expandedNodesString.append( aliasChain.replaceAll( "\\/", Matcher.quoteReplacement( String.valueOf( LEVEL_DOWN)))); return; }
		String[] aliasses = aliasChain.split( "\\/");
		int insertPos = -1;
		int i;
		// Walks the chain as long as each alias is already present; insertPos ends right after the
		// deepest alias found.
		for( i = 0; i < aliasses.length; ++i) {
			final int pos = findAlias( aliasses[ i]);
			if( pos < 0) { break; }
			insertPos = pos + aliasses[ i].length();
		}
		// Every alias of the chain is already stored, so nothing changes.
		if( i == aliasses.length) { return; } // no new aliases in aliasChain
		// Not even the first alias exists: the chain becomes a new top-level branch in front of
		// the string.
		if( insertPos < 0) {
			if( aliasses.length == 1) {
				expandedNodesString.insert( 0, SIBLING_DELIMITER);
			} else {
				// A chain of n aliases goes n-1 levels down, so n-1 "<" bring the following text
				// back to the top level. Example: "x/y" in front of "a" gives "x>y<a".
				for( int j = 0; j < aliasses.length - 1; ++j) {
					expandedNodesString.insert( 0, LEVEL_UP);
				}
			}
			expandedNodesString.insert( 0, aliasChain.replaceAll( "\\/", Matcher.quoteReplacement( String.valueOf( LEVEL_DOWN))));
			return;
		}
		// The known part ends the string, so the rest can simply be appended as children.
		if( insertPos >= expandedNodesString.length()) { // insertion at end of string
			for( int j = i; j < aliasses.length; ++j) {
				expandedNodesString.append( LEVEL_DOWN).append( aliasses[ j]);
			}
			return;
		}
		final char nextChar = expandedNodesString.charAt( insertPos);
		switch( nextChar) {
			// The removed "|" comes back as the "<" written after the new children, so the old
			// sibling stays on its level.
			case SIBLING_DELIMITER: // next node is sibling
				expandedNodesString.deleteCharAt( insertPos);
				//noinspection fallthrough
			case LEVEL_UP: // next node is parent
				// Writes ">alias" for each missing alias, then one "<" per inserted level so the
				// following text keeps its level.
				for( int j = i; j < aliasses.length; ++j) {
					expandedNodesString.insert( insertPos++, LEVEL_DOWN);
					expandedNodesString.insert( insertPos, aliasses[ j]);
					insertPos += aliasses[ j].length();
				}
				for( int j = i; j < aliasses.length; ++j) {
					expandedNodesString.insert( insertPos++, LEVEL_UP);
				}
				break;
			// Skips the ">" so the new node becomes the first child, ahead of the existing
			// children.
			case LEVEL_DOWN: // next node is child
				++insertPos;
				// A single new child gets "|" to separate it from the former first child.
				if( aliasses.length - i == 1) {
					expandedNodesString.insert( insertPos, aliasses[ i]);
					insertPos += aliasses[ i].length();
					expandedNodesString.insert( insertPos, SIBLING_DELIMITER);
				} else {
					for( int j = i; j < aliasses.length; ++j) {
						if( j > i) { expandedNodesString.insert( insertPos++, LEVEL_DOWN); }
						expandedNodesString.insert( insertPos, aliasses[ j]);
						insertPos += aliasses[ j].length();
					}
				}
				// One "<" fewer than new aliases, since the first one sits on the existing child
				// level.
				for( int j = i + 1; j < aliasses.length; ++j) {
					expandedNodesString.insert( insertPos++, LEVEL_UP);
				}
				break;
			default:
				LOGGER.error( "invalid character as nextChar: " + nextChar);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Finds an alias in the expanded nodes string
	 * 
	 * @param alias alias to find
	 * @return start position of the alias or -1, if alias can't be found
	 */
	private int findAlias( final String alias) {
		// Searches whole aliases only: a match counts only when bounded by a delimiter or the
		// string edge, so "ab" is not found inside "abc".
		if( alias == null) { LOGGER.error( "alias is null"); return -1; }
		int pos = expandedNodesString.indexOf( alias);
		while( pos > -1) {
			final int nextPos = pos + alias.length();
			if( ( pos == 0 || StringUtil.isOneOf( expandedNodesString.charAt( pos - 1), LEVEL_DOWN, LEVEL_UP, SIBLING_DELIMITER))
				&& ( nextPos >= expandedNodesString.length()
					|| StringUtil.isOneOf( expandedNodesString.charAt( nextPos), LEVEL_DOWN, LEVEL_UP, SIBLING_DELIMITER))) {
				return pos;
			}
			// Continues after a partial match such as "a" inside "xa>".
			pos = expandedNodesString.indexOf( alias, nextPos);
		}
		return -1;
	}
	
	/**
	 * Removes the alias node and all its descendants from the expanded nodes
	 * 
	 * @param alias alias of the node tree that should be removed
	 */
	public void removeNodeAndDescendants( final String alias) {
		// find position of alias
		int pos = findAlias( alias);
		if( pos < 0) { return; }
		try {
			// remove alias (keep pos at the start position of the alias to delete)
			expandedNodesString.delete( pos, pos + alias.length());
			// continue depending on character at position
			// next character is next sibling
			if( pos < expandedNodesString.length() && expandedNodesString.charAt( pos) == SIBLING_DELIMITER) {
				expandedNodesString.delete( pos, pos + 1);
			} else {
				// next character is "child"
				if( pos < expandedNodesString.length() && expandedNodesString.charAt( pos) == LEVEL_DOWN) {
					// search end position of node to delete
					int level = 0;
					// Counts ">" as one level down and "<" as one up; level 0 again marks the end
					// of the removed subtree.
					int endPos = StringUtil.indexOfMultipleChars( expandedNodesString, pos, LEVEL_DOWN, LEVEL_UP);
					while( endPos > -1) {
						final char foundChar = expandedNodesString.charAt( endPos);
						switch( foundChar) {
							case LEVEL_DOWN:
								++level;
								break;
							case LEVEL_UP:
								--level;
								break;
							default:
								LOGGER.error( "unexpected character: " + foundChar);
						}
						if( level == 0) { break; }
						endPos = StringUtil.indexOfMultipleChars( expandedNodesString, endPos + 1, LEVEL_DOWN, LEVEL_UP);
					}
					// Without a matching "<" the subtree reaches the end of the string and
					// everything from pos is removed.
					if( endPos < 0) { // reached the end of the string
						endPos = expandedNodesString.length();
					} else { // found the closing delimiter of the node
						// delete closing delimiter
						expandedNodesString.delete( endPos, endPos + 1);
					}
					expandedNodesString.delete( pos, endPos);
				}
				// previous character is a delimiter to the preceding node
				if( pos > 0 && ( pos >= expandedNodesString.length() || expandedNodesString.charAt( pos) == LEVEL_UP)
					&& StringUtil.isOneOf( expandedNodesString.charAt( pos - 1), LEVEL_DOWN, SIBLING_DELIMITER)) {
					final boolean wasOnlyChild = expandedNodesString.charAt( pos - 1) == LEVEL_DOWN;
					expandedNodesString.delete( pos - 1, pos--);
					// the only child is gone, so its "<" is dropped or turns into a sibling delimiter
					if( wasOnlyChild && pos < expandedNodesString.length()) {
						if( pos + 1 >= expandedNodesString.length() || expandedNodesString.charAt( pos + 1) == LEVEL_UP) { expandedNodesString.deleteCharAt( pos); }
						else { expandedNodesString.setCharAt( pos, SIBLING_DELIMITER); }
					}
				}
			}
		} finally {
			// trim trailing delimiters
			while( expandedNodesString.length() > 0 && StringUtil.isOneOf( expandedNodesString.charAt( expandedNodesString.length() - 1), LEVEL_DOWN, LEVEL_UP, SIBLING_DELIMITER)) {
				expandedNodesString.deleteCharAt( expandedNodesString.length() - 1);
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// PACKAGE
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Determines if alias is contained in the expanded nodes string
	 * 
	 * @param alias alias to search
	 * @return true, if alias was found, else false
	 */
	public boolean containsAlias( final String alias) {
		return findAlias( alias) > -1;
	}
	
	/**
	 * Sets the expanded nodes string
	 * 
	 * @param expandedNodesString new value for the expanded nodes string
	 */
	public void setString( final String expandedNodesString) {
		// A null value empties the string rather than storing "null".
		if( expandedNodesString == null) { clear(); }
		else { this.expandedNodesString.replace( 0, this.expandedNodesString.length(), expandedNodesString); }
	}
	
	/**
	 * Clears the expanded nodes string
	 */
	public void clear() {
		expandedNodesString.setLength( 0);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDDEN METHODS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String toString() {
		return expandedNodesString.toString();
	}

}
