package com.seldetia.solrbrowser.dataprovider;

import java.io.InputStream;

public interface IDataProvider 
{
  /**
   * @param id - id for document in DDB
   * @return stream of document or null is no one exists
   */
  public InputStream getResourceStream(String id);

  public String getTextContent(String src);

  /**
   * @param id - id for document (pid) in DDB
   * @return true, if document for this id exists in data provider
   */
  public boolean docExists(String id);

  /** @return size of document src or -1 if file is not found, etc */
  public default long getFileSize(String src)
  {
    // Default for providers that cannot report a size. Callers must treat -1 as unknown, not as
    // zero.
    return -1;
  }
}
