/*
 * Keeps attachment bytes in memory for a JavaMail DataHandler: the sender first copies a file into
 * the stream from getOutputStream, then each getInputStream call reads a fresh copy of every byte
 * written so far.
 */
package com.seldetia.solrbrowser.util.impl.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class EmailDataSource implements DataSource {
  
  private String contentType;
  
  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  
  private String name;
  
  public EmailDataSource(String type, String fileName) {
    contentType = type;
    name = fileName;
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    if (out == null)
      return null;
    
    return new ByteArrayInputStream(out.toByteArray());
  }

  @Override
  public String getName() {
    // A null or blank name, such as "  ", falls back to attachment.file.
    if (name == null || name.trim().length() == 0)
      return "attachment.file";
    else
      return name;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return out;
  }

}
