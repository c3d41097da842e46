/*
 * Fetches posts of a given type under a parent, with an overload that also narrows them by a tag.
 */
package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.model.wordpress.IWordpressPost;

import java.util.List;

public interface IWordpressClient {

    List<IWordpressPost> getPosts(String type, String parent);

    List<IWordpressPost> getPosts(String type, String parent, String tag);
    
}
