package com.seldetia.solrbrowser.control.resource.manipulator;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/** Runs one manipulator on piped streams in threads of its own, as the ManipulatorPipe does. */
public final class ManipulatorTestSupport {

	private ManipulatorTestSupport() {
	}

	/**
	 * Streams the html through the manipulator on piped streams, as the ManipulatorPipe does.
	 */
	public static String manipulate(IResourceManipulator manipulator, String html) throws Exception {
		// The html is written from a thread of its own. Using both ends of a pipe from one thread
		// can deadlock.
		PipedOutputStream source = new PipedOutputStream();
		manipulator.setPipedInputStream(new PipedInputStream(source));
		// Connected before either thread starts, so the manipulator's first write already has a
		// reader.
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
		// Reads on the calling thread until the manipulator closes its output.
		String out = IOUtils.toString(result, StandardCharsets.UTF_8);
		// The output is already complete at this point, so the joins only wait for the threads to
		// end. A thread still running after 5 s is left behind.
		writer.join(5000);
		worker.join(5000);
		return out;
	}
}
