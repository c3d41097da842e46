/*
 * Unit tests for two JSFUtil helpers, run without a container: request bodies parsed as JSON in a
 * given character set, and the file names of uploads. Requests and parts are dynamic proxies that
 * answer one method and return null for every other. So the helpers are exercised only through
 * getInputStream and getSubmittedFileName.
 */
package com.seldetia.solrbrowser.view.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.junit.Test;

public class JSFUtilTest {

	private static HttpServletRequest requestWithBody(byte[] body) {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		ServletInputStream stream = new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// Reports finished once every byte has been read.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(JSFUtilTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> "getInputStream".equals(m.getName()) ? stream : null);
	}

	@Test
	public void requestBodyIsReadAsJsonInTheGivenEncoding() throws Exception {
		// The umlaut and the sharp s lie outside ASCII. Encoding them in ISO-8859-1 and reading
		// with that same name checks that the given charset is used; read as UTF-8, those bytes
		// would not decode to the same text.
		String json = "{\"docList\":[\"id1\",\"id2\"],\"printDocument\":\"<p>Größe</p>\"}";
		Map<String, ?> body = JSFUtil.parseRequestBody(requestWithBody(json.getBytes(StandardCharsets.ISO_8859_1)),
				"ISO-8859-1");
		// A JSON array comes back as a list equal to the one given.
		assertEquals(Arrays.asList("id1", "id2"), body.get("docList"));
		assertEquals("<p>Größe</p>", body.get("printDocument"));
	}

	@Test
	public void uploadedFilenameLosesTheClientPath() {
		// Both backslash and slash separators are cut, so names from Windows and Unix clients end
		// up the same; a bare name passes unchanged.
		assertEquals("report.docx", JSFUtil.getFilename(part("C:\\Users\\me\\report.docx")));
		assertEquals("report.docx", JSFUtil.getFilename(part("/home/me/report.docx")));
		assertEquals("report.docx", JSFUtil.getFilename(part("report.docx")));
	}

	private static Part part(String submittedName) {
		return (Part) Proxy.newProxyInstance(JSFUtilTest.class.getClassLoader(), new Class<?>[] { Part.class },
				(p, m, a) -> "getSubmittedFileName".equals(m.getName()) ? submittedName : null);
	}
}
