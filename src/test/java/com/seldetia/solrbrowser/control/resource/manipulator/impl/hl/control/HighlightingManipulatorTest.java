package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.control.resource.ResourceControllerData;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class HighlightingManipulatorTest {

	private static String highlight(String searchTerm, String html) throws Exception {
		HighlightingManipulator manipulator = new HighlightingManipulator();
		ResourceControllerData data = new ResourceControllerData();
		data.setSearchTerm(searchTerm);
		manipulator.setData(data);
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
	public void marksWholeSearchTermsInTheTextButNotInTags() throws Exception {
		String html = "<html><body><p title=\"Haus\">Das Haus, ein Haustier und Stra&szlig;e.</p></body></html>";
		assertEquals("<html><body><p title=\"Haus\">Das <b>Haus</b>, ein Haustier und <b>Stra&szlig;e</b>.</p></body></html>",
				highlight("haus straße", html));
	}

	@Test
	public void withoutSearchTermTheDocumentPassesUnchanged() throws Exception {
		String html = "<p>Das Haus</p>";
		assertEquals(html, highlight("", html));
	}
}
