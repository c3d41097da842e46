/*
 * Streams HTML through a ManipulatorPipe on piped streams and compares what comes out. runPipe
 * writes the input from a pool thread while the pipe runs on the calling thread, and it reads the
 * result only after run returns.
 */
package com.seldetia.solrbrowser.control.resource.manipulator;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.LinkFixManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.HighlightingManipulator;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ManipulatorPipeTest {

	private static String runPipe(List<IResourceManipulator> manipulators, String searchTerm, String html) throws Exception {
		// The same cached pool runs the writer task and is handed to the pipe through the data;
		// shutdownNow in the finally block stops any task still running.
		ExecutorService service = Executors.newCachedThreadPool();
		try {
			ResourceControllerData data = new ResourceControllerData();
			data.setSearchTerm(searchTerm);
			data.setService(service);
			data.setThreadTimeout(Duration.ofSeconds(10));
			ManipulatorPipe pipe = new ManipulatorPipe(manipulators);
			pipe.setData(data);
			PipedOutputStream source = new PipedOutputStream();
			// The source feeds the pipe's input, and the result stream is connected to the pipe's
			// output before anything is written.
			pipe.setPipedInputStream(new PipedInputStream(source));
			PipedInputStream result = new PipedInputStream(pipe.getPipedOutputStream());
			service.submit(() -> {
				// Closing the source through try-with-resources ends the input, so the pipe sees
				// end of stream after the last byte.
				try (PipedOutputStream in = source) {
					in.write(html.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			pipe.run();
			return IOUtils.toString(result, StandardCharsets.UTF_8);
		} finally {
			service.shutdownNow();
		}
	}

	@Test
	public void chainsTheManipulatorsAndCopiesWhenThereAreNone() throws Exception {
		String html = "<p>Das <a href=\"haus.htm\"/> Haus</p>";
		// LinkFixManipulator gives the self-closing anchor its own end tag, and
		// HighlightingManipulator then bolds the text Haus but not "haus" inside the href.
		assertEquals("<p>Das <a href=\"haus.htm\"></a> <b>Haus</b></p>",
				runPipe(Arrays.asList(new LinkFixManipulator(), new HighlightingManipulator()), "Haus", html));
		// With no manipulators the pipe copies its input unchanged.
		assertEquals(html, runPipe(new ArrayList<>(), "Haus", html));
	}
}
