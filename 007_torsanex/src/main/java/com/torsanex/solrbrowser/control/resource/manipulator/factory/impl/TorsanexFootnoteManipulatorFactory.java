package com.torsanex.solrbrowser.control.resource.manipulator.factory.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.factory.IManipulatorFactory;
import com.torsanex.solrbrowser.control.resource.manipulator.impl.TorsanexFootnoteManipulator;

/**
 * Gives every document request its own {@link TorsanexFootnoteManipulator}, which turns the
 * footnote tags of the document body into footnote spans.
 */
public class TorsanexFootnoteManipulatorFactory implements IManipulatorFactory {

	@Override
	public IResourceManipulator getManipulator() {
		return new TorsanexFootnoteManipulator();
	}
}
