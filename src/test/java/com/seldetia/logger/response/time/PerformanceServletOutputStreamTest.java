/*
 * Checks that PerformanceServletResponse passes every byte written through its output stream or
 * its writer on to the wrapped response's stream, and counts those bytes. The wrapped response is
 * a dynamic proxy that answers only getOutputStream, with an in-memory ServletOutputStream that is
 * always ready.
 */
package com.seldetia.logger.response.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class PerformanceServletOutputStreamTest {

	@Test
	public void countsBytesFromStreamAndWriter() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		ServletOutputStream target = new ServletOutputStream() {
			@Override
			public void write(int b) {
				sink.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener writeListener) {
			}
		};
		// The handler returns target for getOutputStream and null for every other call, so the
		// counter can reach the sink only through that one method.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> "getOutputStream".equals(method.getName()) ? target : null);

		PerformanceServletResponse counter = new PerformanceServletResponse(response);
		counter.getOutputStream().write('a');
		counter.getOutputStream().write("xbcx".getBytes(StandardCharsets.US_ASCII), 1, 2);
		counter.getWriter().print("\u00e4");

		// Five bytes: 'a' is one, the slice of "xbcx" from offset 1 with length 2 is "bc", and ä
		// takes two bytes in UTF-8; the test expects the writer's output in the sink without any
		// flush call.
		assertEquals(5, counter.getByteCount());
		assertArrayEquals("abc\u00e4".getBytes(StandardCharsets.UTF_8), sink.toByteArray());
	}
}
