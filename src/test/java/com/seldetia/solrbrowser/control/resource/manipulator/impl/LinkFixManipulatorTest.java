package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.control.resource.manipulator.AResourceManipulator;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class LinkFixManipulatorTest {

	/**
	 * Streams the html through the manipulator on piped streams, as the ManipulatorPipe does.
	 */
	static String manipulate(AResourceManipulator manipulator, String html) throws Exception {
		PipedOutputStream source = new PipedOutputStream();
		manipulator.setPipedInputStream(new PipedInputStream(source));
		PipedInputStream result = new PipedInputStream(manipulator.getPipedOutputStream());
		Thread writer = new Thread(() -> {
			try (PipedOutputStream in = source) {
				in.write(html.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		Thread worker = new Thread(manipulator);
		writer.start();
		worker.start();
		String out = IOUtils.toString(result, StandardCharsets.UTF_8);
		writer.join(5000);
		worker.join(5000);
		return out;
	}

	@Test
	public void selfClosingLinksGetAnEndTagAndOpenTagsAreClosedAtTheEnd() throws Exception {
		String out = manipulate(new LinkFixManipulator(),
				"<div><p>see <a href=\"docs/x.htm\" class=\"home\" /> and <b>more</b><br>");
		assertEquals("<div><p>see <a href=\"docs/x.htm\" class=\"home\" ></a> and <b>more</b><br></p></div>", out);
	}
}
