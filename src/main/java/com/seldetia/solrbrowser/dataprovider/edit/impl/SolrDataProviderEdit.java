/*
 * Extends the read-only Solr provider with writes. A document is stored as one Solr input document
 * holding its id, its raw bytes and an optional filename, and it is added and committed at once.
 * Deletion gathers the source ids of a list of NodeItems into one OR query, runs it through
 * deleteByQuery and then commits. Reads through getResourceStream can be limited by source
 * prefixes set with setSourcePrefixes. The write methods report failure by returning false and
 * logging.
 */
package com.seldetia.solrbrowser.dataprovider.edit.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.edit.NodeItem;
import com.seldetia.solrbrowser.dataprovider.edit.IDataProviderEdit;
import com.seldetia.solrbrowser.dataprovider.impl.SolrDataProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;

public class SolrDataProviderEdit extends SolrDataProvider implements IDataProviderEdit
{
  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrDataProviderEdit.class);
  /**
   * Prefixes that a source's file name must start with for this provider to serve it; null means
   * every source is served.
   */
  private String[] sourcePrefixes;

  @Override
  public boolean insertDocument(InputStream binary, String id, String filename)
  {
    SolrInputDocument doc = new SolrInputDocument();
    // Only the exact forms empty and a single space count as a blank id, so an id of two spaces
    // passes this check.
    if (id == null || "".equals(id) || " ".equals(id) || binary == null){
      LOGGER.warn("There no id or no binary for Document update. Do nothing and return");
      return false;
    }
    byte[] binaryBytes = null;
    try
    {
      binaryBytes = IOUtils.toByteArray(binary);
    }
    catch (IOException e1)
    {
      LOGGER.warn("Error when converting the Inputstream to Bytearray");
      return false;
    }
    // Content of zero bytes, or of a single space or tab byte, counts as empty. For example, the
    // one byte 0x20 is rejected, while two spaces are stored.
    if (ArrayUtils.isEmpty(binaryBytes) || (binaryBytes.length == 1 & binaryBytes[0] == ' ') || (binaryBytes.length == 1 & binaryBytes[0] == '\t'))
    {
      LOGGER.warn("There was no content");
      return false;
    }

    doc.addField("id", id);

    doc.addField("binary", binaryBytes);

    // The filename field is set only when StringUtil.isNullOrEmpty(filename, true) is false, so
    // the two-argument insert never writes it.
    if (!StringUtil.isNullOrEmpty(filename, true))
    {
      doc.addField("filename", filename);
    }
    try
    {
      // Add and commit are checked separately: a nonzero status from either returns false, and a
      // failed add skips the commit.
      UpdateResponse response = getServer().add(doc);
      if (response.getStatus() != 0)
      {
        LOGGER.fatal("Document can not be insert into DDB-Core. Status is:" + response.getStatus());
        return false;
      }
      response = getServer().commit();
      if (response.getStatus() != 0)
      {
        LOGGER.fatal("Document can not be commit after insert into DDB-Core. Status is:" + response.getStatus());
        return false;
      }
    }
    catch (Exception e)
    {
      // Any exception from the server, including one raised by the commit after a successful add,
      // ends in false.
      LOGGER.error("Document can not be insert into DDB-Core. Get Exception with Message:" + e.getMessage());
      e.printStackTrace();
      return false;
    }

    return true;

  }

  @Override
  public boolean insertDocument(InputStream binary, String id)
  {
    // Delegates with a null filename, so no filename field is written.
    return insertDocument(binary, id, null);
  }

  @Override
  public boolean deleteDocuments(List<NodeItem> nodes)
  {
    // Grows by " OR id:<escaped id>" for each id; escapeQueryChars keeps characters such as ':'
    // inside an id from being read as query syntax.
    String deleteQuery = "";
    if (nodes == null)
    {
      LOGGER.warn("NodeItem ArrayList was null");
      return false;
    }
    for (NodeItem node : nodes)
    {
      if (node == null)
      {
        // A null node ends the whole call with false, even when earlier nodes already added ids,
        // and nothing is deleted.
        LOGGER.warn("NodeItem was null");
        return false;
      }
      if (node.getSrc() != null)
      {
        for (String id : node.getSrc())
        {
          // Null and empty ids are skipped, so a node without usable ids adds nothing to the
          // query.
          if (StringUtils.isNotEmpty(id))
          {
            deleteQuery += " OR id:" + ClientUtils.escapeQueryChars(id);
          }
        }
      }
    }
    // A list without any usable id counts as success, and the server is never contacted.
    if (StringUtils.isBlank(deleteQuery))
    {
      return true;
    }
    // delete first OR
    deleteQuery = deleteQuery.replaceFirst(" OR ", "");
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("Query for delete DDB: " + deleteQuery);
    }

    if (StringUtils.isEmpty(deleteQuery))
    {
      LOGGER.info("Query for delete was empty, maybe there no ids in the nodelist");
      return false;
    }
    try
    {
      UpdateResponse response = getServer().deleteByQuery(deleteQuery);
      // The commit runs before the delete status is checked, and the commit's own response is not
      // inspected.
      getServer().commit();
      if (response.getStatus() != 0)
      {
        if (LOGGER.isFatalEnabled())
        {
          LOGGER.fatal("Documents can not be deleted in DDB.\nStatus:" + response.getStatus() + "\nDelete Query:" + deleteQuery); 
        }
        
        return false;
      }
    }
    catch (Exception e)
    {
      if (LOGGER.isFatalEnabled())
      {
        LOGGER.fatal("Can Not delete with Query: " + deleteQuery);
      }
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  public InputStream getResourceStream(String source)
  {
    String sourceFile = FileUtil.getFileName(source);
    
    // Logs a fatal message when neither prefixes nor a server are set, but the lookup below still
    // goes on.
    if( null == this.sourcePrefixes && null == this.getServer()) LOGGER.fatal("@SHI: ICH BIN NICHT KONFIGUIERT! '"+ this.getClass().getName() +"'");
    
    // With prefixes set, a source is served only when its file name, as FileUtil.getFileName
    // returns it, starts with one of them; any other source gets null.
    if (null != this.sourcePrefixes)
    {
      for (String prefix : this.sourcePrefixes)
      {
        if (sourceFile.startsWith(prefix))
        {
          return super.getResourceStream(source);
        }
      }
    }
    // else read all documents
  if (null == this.sourcePrefixes)
    {
      return super.getResourceStream(source);
    }
    else
    {
      return null;
    }

  }

  @Override
  public String[] getSourcePrefixes()
  {
    return this.sourcePrefixes;
  }

  @Override
  public void setSourcePrefixes(String[] sourcePrefixes)
  {
    // The array is stored as given, so later changes the caller makes to it show through here.
    this.sourcePrefixes = sourcePrefixes;
  }

}
