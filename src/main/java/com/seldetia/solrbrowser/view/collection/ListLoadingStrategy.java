/*
 * Loading modes, looked up by exact name through PageSHIListBB.getLoadingStrategy.
 */
package com.seldetia.solrbrowser.view.collection;

public enum ListLoadingStrategy {
	EAGER, LAZY, PAGINATED, DEFERRED
}
