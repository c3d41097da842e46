/*
 * Document store contract that reads a resource by a string key as a stream, as text, as a size,
 * or as an existence check.
 */
package com.seldetia.solrbrowser.dataaccess;

import java.io.InputStream;

public interface IDDB extends IDataAccess{
    public InputStream getResourceStream(String arn);
    public boolean docExists(String arn);
    public  String getTextContent(String arn);
    public long getFileSize(String arn);
}
