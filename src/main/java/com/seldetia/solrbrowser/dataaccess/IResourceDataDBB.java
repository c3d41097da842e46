package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.control.resource.ResourceControllerData;

import java.io.InputStream;

/**
 * Resource access where the source is chosen from controller data rather than a single arn.
 */
public interface IResourceDataDBB extends IDDB{
    /**
     * Sometimes a db supports a huge amount of different resource source like s3, file system, local cache, databases ...  
     * @param info The controller has to know the source probably based on a resource id. 
     * @return
     */
    public InputStream getResourceStream(ResourceControllerData info);
    /**
     * Same operations as IDDB, but addressed by ResourceControllerData.
     */
    public boolean docExists(ResourceControllerData info);
    public String getTextContent(ResourceControllerData info);
    public long getFileSize(ResourceControllerData info);
}
