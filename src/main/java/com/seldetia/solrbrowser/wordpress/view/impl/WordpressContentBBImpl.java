package com.seldetia.solrbrowser.wordpress.view.impl;

import com.seldetia.solrbrowser.wordpress.model.impl.WordpressContent;
import com.seldetia.solrbrowser.wordpress.view.WordpressContentBB;

/**
 * Backing bean for the wordpress content read by the WordpressContentControllerImpl.
 */
public class WordpressContentBBImpl extends WordpressContentBB<WordpressContent> {
}
