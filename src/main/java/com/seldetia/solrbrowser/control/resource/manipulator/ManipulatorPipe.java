package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.CopyManipulator;
import com.seldetia.solrbrowser.util.concurrent.SHIConcurrentUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Simple Chain (Pipe) of Manipulator-Threads to be able to use them as
 * one single Manipulator.<br>
 */
public class ManipulatorPipe implements IResourceManipulator {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ManipulatorPipe.class);
	
	private List<IResourceManipulator> manipulators;
	
	private PipedInputStream read;
	
	private ExecutorService service;
	
	private Duration threadTimeout;
	
	/**
	 * Creates an instance of the ManipulatorPipe.<br>
	 * 
	 * @param manipulators
	 *            List of Manipulators to initialize the Pipe with, if empty, a
	 *            basic CopyManipulator will be used.
	 */
	public ManipulatorPipe(List<IResourceManipulator> manipulators) {
		// A null or empty list falls back to a single CopyManipulator, so the loops below always
		// see at least one stage.
		if (CollectionUtils.isEmpty(manipulators)) {
			// Arrays.asList gives a fixed-size list, so adding or removing stages on this default
			// list throws.
			setManipulators(Arrays.asList(new CopyManipulator()));
		} else {
			setManipulators(manipulators);
		}
	}
	
	/**
	 * Returns the list of manipulators that are in the pipe.<br>
	 * 
	 * @return A list of manipulators in the pipe.
	 */
	public List<IResourceManipulator> getManipulators() {
		return manipulators;
	}
	
	/**
	 * Sets the list of Manipulators for this pipe.<br>
	 * 
	 * @param list
	 *            List of Manipulators
	 */
	public void setManipulators(List<IResourceManipulator> list) {
		// Kept by reference, so later changes to the caller's list show up in the pipe.
		this.manipulators = list;
	}
	
	/**
	 * Needed to implement Runnable. Submits each of the Manipulators as its
	 * own thread.<br>
	 */
	@Override
	public void run() {
		// Every stage runs on its own thread so all stages stream at the same time; a piped stream
		// blocks when its buffer fills. setData must come first, because it sets the executor and
		// timeout used here.
		for (IResourceManipulator manipulator : manipulators) {
			SHIConcurrentUtil.addThread(service, manipulator, threadTimeout, manipulator.getName());
		}
	}
	
	/**
	 * Creates a pipeline between all the manipulators. The first manipulator is
	 * attached to our in-stream. The output-stream of the last manipulator is
	 * provided as out-stream of our pipe.<br>
	 */
	@Override
	public PipedOutputStream getPipedOutputStream() {
		// After a failure the catch falls through, returning the output wired last; it is null
		// only if the first stage failed.
		PipedOutputStream manipulatorOutput = null;
		try {
			// The first stage reads straight from the pipe's own input, so setPipedInputStream
			// must be called before this.
			PipedInputStream manipulatorInput = read;
			
			for (IResourceManipulator manipulator : manipulators) {
				// With stages A, B and C: A reads the pipe input, B reads A's output, C reads B's
				// output, and C's output is returned.
				if (manipulatorOutput != null) {
					// Connecting throws IOException if that output is already connected.
					manipulatorInput = new PipedInputStream(manipulatorOutput);
				}
				manipulator.setPipedInputStream(manipulatorInput);
				manipulatorOutput = manipulator.getPipedOutputStream();
			}
		} catch (IOException e) {
			LOGGER.error("Couldn't initialize manipulator-pipe", e);
		}
		return manipulatorOutput;
	}
	
	@Override
	public void setPipedInputStream(PipedInputStream in) {
		this.read = in;
	}
	
	@Override
	public void setData(ResourceControllerData data) {
		service = data.getService();
		threadTimeout = data.getThreadTimeout();
		for (IResourceManipulator manipulator : manipulators) {
			manipulator.setData(data);
		}
	}
	
	@Override
	public int getRequiredThreadCount() {
		// Three single-thread stages report 3, one thread per stage submitted in run().
		return manipulators.stream()
							.mapToInt(IResourceManipulator::getRequiredThreadCount)
							.sum();
	}
}
