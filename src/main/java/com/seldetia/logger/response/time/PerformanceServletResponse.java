package com.seldetia.logger.response.time;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The Class PerformanceServletResponse is a wrapper to calculate the <b>content length of the html response</b>.
 */
public class PerformanceServletResponse extends HttpServletResponseWrapper {
    
    /** The start time. */
    private final long startTime = System.nanoTime();
    
    /** The output. */
    private final PerformanceServletOutputStream output;
    
    /** The writer. */
    private PrintWriter writer;
    
    /**
     * Instantiates a new performance servlet response.
     *
     * @param response the response
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public PerformanceServletResponse(final HttpServletResponse response) throws IOException {
        super(response);
        // Every byte, whether written through the stream or the writer, goes through this counting
        // stream.
        this.output = new PerformanceServletOutputStream(response.getOutputStream());
    }
    
    /**
     * Gets the output stream.
     *
     * @return the output stream
     * @throws IOException Signals that an I/O exception has occurred.
     * @see javax.servlet.ServletResponseWrapper#getOutputStream()
     */
    @Override
    public PerformanceServletOutputStream getOutputStream() throws IOException {
        // Characters still waiting in the writer go first: a container closing the response after
        // a forward closes this stream, and they would be lost.
        if (writer != null) {
            writer.flush();
        }
        return output;
    }
    
    /**
     * Gets the writer
     *
     * @return the writer
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public PrintWriter getWriter() throws IOException {
        // The writer encodes in the character encoding the response declares, UTF-8 if none;
        // autoflush applies only to println, printf and format.
        if (writer == null) {
            final String encoding = getCharacterEncoding();
            writer = new PrintWriter(new OutputStreamWriter(output, encoding != null ? encoding : "UTF-8"), true);
        }
        return writer;
    }
    
    /**
     * Flush buffer.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void flushBuffer() throws IOException {
        // This flushes only the wrapper's writer; the wrapped response's buffer is not flushed
        // here.
        if (writer != null) {
            writer.flush();
        }
    }
    
    /**
     * Gets the elapsed time.
     *
     * @return the elapsed time
     */
    public long getElapsedTime() {
        // Timing starts when the wrapper is built, so work done before that is not counted.
        return System.nanoTime() - startTime;
    }
    
    /**
     * Gets the byte count.
     *
     * @return the byte count
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public long getByteCount() throws IOException {
        // The writer is flushed first, so characters still waiting in the writer are included in
        // the count.
        flushBuffer();
        return output.getByteCount();
    }
}
