/*
 * Comparison operators that a condition string names before its parenthesised content.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

enum CheckMethod {
	IS,
	NOT,
	EQ,
	EQUALSANY,
	STARTSWITH,
	CONTAINSKEY,
	KEYVALUECONTAINS,
	KEYVALUEMATCHES
	;
}
