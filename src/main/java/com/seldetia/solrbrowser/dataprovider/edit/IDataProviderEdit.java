package com.seldetia.solrbrowser.dataprovider.edit;

import com.seldetia.solrbrowser.dataaccess.edit.NodeItem;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;

import java.io.InputStream;
import java.util.List;

/**
 * Write side of a data provider. Both insertDocument forms replace an existing document with the
 * same id, and the two-argument form stores no filename. The source prefixes limit which sources
 * the provider serves. In the Solr implementation, null means every source is served.
 */
public interface IDataProviderEdit extends IDataProvider {

  /**
   * Insert document into DDB, if it not already exists. Otherwise it will be replaced
   * @param binary -- document as Inputstream
   * @param id -- pid
   * @return true - everything was ok and document was successfully inserted
   */
  boolean insertDocument(InputStream binary, String id);

  /**
   * Insert document into DDB, if it not already exists. Otherwise it will be replaced
   * @param binary -- document as Inputstream
   * @param id -- pid
   * @param filename -- original filename of document
   * @return true - everything was ok and document was successfully inserted
   */
  boolean insertDocument(InputStream binary, String id, String filename);

  /**
   * Delete the documents of all given nodes from DDB
   * @param nodes - all Nodeitmes that should be deleted 
   * @return true - everything was ok and the documents were successfully deleted
   */
  boolean deleteDocuments(List<NodeItem> nodes);

  /**
   * set the Prefixes for this dataprovider
   * @param sourcePrefixes the prefixes of the sources handled by this dataprovider
   */
  void setSourcePrefixes(String[] sourcePrefixes);
  
  /**
   * get the Prefixes that are configured for this dataprovider
   * @return the Prefixes or null
   */
  String[] getSourcePrefixes();

}
