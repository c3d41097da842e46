/*
 * Adds document editing to IDDB: insert from a stream under a node alias, optionally with a file
 * name, and delete by NodeItem list or by string collection.
 */
package com.seldetia.solrbrowser.dataaccess.edit;

import com.seldetia.solrbrowser.dataaccess.IDDB;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public interface IDDBEdit extends IDDB {

	
	
	boolean insertDocument(InputStream stream, String nodeAlias);
	boolean insertDocument(InputStream stream, String nodeAlias, String fileName);
	boolean deleteDocument(List<NodeItem> nodes);
	boolean deleteDocument(Collection<String> nodes);
	
}
