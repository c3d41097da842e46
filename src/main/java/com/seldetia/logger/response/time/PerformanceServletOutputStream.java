package com.seldetia.logger.response.time;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * The Class PerformanceServletOutputStream wraps the output stream of a response and counts the bytes written through it.
 */
public class PerformanceServletOutputStream extends ServletOutputStream {
    
    /** The wrapped output stream. */
    private final ServletOutputStream output;
    
    /** The number of bytes written. */
    private long byteCount;
    
    /**
     * Instantiates a new performance servlet output stream.
     *
     * @param output the output stream of the wrapped response
     */
    public PerformanceServletOutputStream(final ServletOutputStream output) {
        this.output = output;
    }
    
    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(final int b) throws IOException {
        output.write(b);
        // The count grows only after the wrapped write returns, so a write that throws is not
        // counted.
        byteCount++;
    }
    
    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        output.write(b, off, len);
        // len is added once the wrapped write returns. OutputStream.write(byte[]) calls this
        // method, so whole-array writes are counted as well.
        byteCount += len;
    }
    
    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        output.flush();
    }
    
    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        output.close();
    }
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletOutputStream#isReady()
     */
    @Override
    public boolean isReady() {
        return output.isReady();
    }
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletOutputStream#setWriteListener(javax.servlet.WriteListener)
     */
    @Override
    public void setWriteListener(final WriteListener writeListener) {
        output.setWriteListener(writeListener);
    }
    
    /**
     * Gets the number of bytes written so far.
     *
     * @return the byte count
     */
    public long getByteCount() {
        // This counts bytes after encoding, not characters. Text still waiting in a writer above
        // this stream is not included.
        return byteCount;
    }
}
