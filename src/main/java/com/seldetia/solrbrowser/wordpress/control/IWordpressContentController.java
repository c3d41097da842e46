/*
 * Declares a single accessor through which a controller exposes its list of Wordpress content
 * items.
 */
package com.seldetia.solrbrowser.wordpress.control;

import com.seldetia.solrbrowser.wordpress.model.IWordpressContent;

import java.util.List;

public interface IWordpressContentController<T extends IWordpressContent> {
	/**
	 * @return the Wordpress content
	 */
	public List<T> getWordpressContent();

}
