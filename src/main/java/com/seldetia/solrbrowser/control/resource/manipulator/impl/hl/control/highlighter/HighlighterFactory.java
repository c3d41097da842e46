package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter.impl.NavigateableTagHighlighter;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter.impl.TagHighlighter;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.HighlightingInstructions;

import java.io.PipedOutputStream;

/**
 * Factory for the {@link IHighlighter} interface. 
 */
public class HighlighterFactory {

	/**
	 * @param instructions
	 * @param out
	 * @return The correct highlighter implementation based on the supplied {@link HighlightStrategy}
	 *         from the passed {@link HighlightingInstructions} or null if none can be found.
	 */
	public static IHighlighter getHighlighter(HighlightingInstructions instructions, PipedOutputStream out) {
		// Stays null when the strategy has no case below, and null is what the caller gets back.
		IHighlighter result = null;
		switch (instructions.getHighlightStrategy()) {
		case TAG:
			result = new TagHighlighter();
			((TagHighlighter) result).setOpenTag(instructions.getHighlightStartTag());
			((TagHighlighter) result).setCloseTag(instructions.getHighlightEndTag());
			break;
		case NAVIGATEABLE_TAG:
			// Built through a typed local so the link setters can be called before the highlighter
			// is published as result.
			NavigateableTagHighlighter highlighter = new NavigateableTagHighlighter();
			highlighter.setOpenTag(instructions.getHighlightStartTag());
			highlighter.setCloseTag(instructions.getHighlightEndTag());
			highlighter.setLinkToNext(instructions.getLinkToNext());
			highlighter.setLinkToPrev(instructions.getLinkToPrev());
			result = highlighter;
			break;
		}
		// Only a highlighter that was created is initialised; init must run before any output
		// method is called.
		if (result != null) {
			result.init(out);
		}
		return result;
	}
}
