package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.solrbrowser.control.resource.ResourceControllerData;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Interface to define some methods to handle InterPipeStream with a Chain of
 * ResourceManipulators. A manipulator reads from a piped input stream and
 * provides the manipulated data through a piped output stream.<br>
 */
public interface IResourceManipulator extends Runnable
{
  /**
   * Gets the stream this resource with the manipulated data can be read from.<br>
   * 
   * @return The data stream
   */
  public PipedOutputStream getPipedOutputStream();

  /**
   * Sets the stream this resource is to be read from.<br>
   * 
   * @param in
   *          The input stream
   */
  public void setPipedInputStream(PipedInputStream in);

  /**
   * Hands the per-resource data to this manipulator; a pipe forwards it to every stage.
   */
  public void setData(ResourceControllerData data);

  /**
   * Defaults to the fully qualified class name; ManipulatorPipe uses it as the thread name when
   * submitting.
   */
  public default String getName()
  {
    return getClass().getName();
  }

  /**
   * Threads this manipulator occupies when run: one by default, while a pipe reports the sum over
   * its stages.
   */
  public default int getRequiredThreadCount()
  {
    return 1;
  }
}
