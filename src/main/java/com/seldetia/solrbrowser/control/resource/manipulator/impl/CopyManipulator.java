package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.AResourceManipulator;

/**
 * Copies the input unchanged to the output. The ManipulatorPipe uses it when no manipulators are
 * configured, so the pipe still has an output stream to read from.
 */
public class CopyManipulator extends AResourceManipulator {

	@Override
	public void run() {
		// The output is taken from the pipe before the data check, so it is set even when nothing
		// gets copied.
		this.out = this.getPipedOutputStream();
		if (this.checkManipulatorData()) {
			streamToNext(this.in, this.out);
		}
	}

	/**
	 * Nothing to change; run() copies the stream as it is.
	 */
	@Override
	protected void manipulate() {
	}
}
