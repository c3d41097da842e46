package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter.impl;

import java.io.IOException;

/**
 * Outputs highlights to the output stream and adds links to quickly navigate back and forth 
 * from highlight to highlight.<br>
 * These links can be styles via a tag like<br>
 * &lt;span class="hlPrev"&gt&lt;/span&gt;<br>
 * and<br>
 *  &lt;span class="hlNext"&gt&lt;/span&gt;<br>
 *  respectively.
 */
public class NavigateableTagHighlighter extends TagHighlighter {

	/**
	 * Default markup written before each highlight; the onclick handler expects a script object
	 * named highlight on the page.
	 */
	private String linkToPrev = "<span class=\"hlPrev\" onclick=\"highlight.toPreviousHighlight(event, this);\"></span>";
	private String linkToNext = "<span class=\"hlNext\" onclick=\"highlight.toNextHighlight(event, this);\"></span>";

	@Override
	protected void handleHighlightStart() throws IOException {
		// The previous link goes before the open tag, so it stays outside the highlighted span.
		output.write(linkToPrev);
		super.handleHighlightStart();
	}
	
	@Override
	protected void handleHighlightEnd() throws IOException {
		// The next link follows the close tag, mirroring the previous link at the start.
		super.handleHighlightEnd();
		output.write(linkToNext);
	}
	
	public String getLinkToNext() {
		return linkToNext;
	}
	
	public void setLinkToNext(String linkToNext) {
		this.linkToNext = linkToNext;
	}

	public String getLinkToPrev() {
		return linkToPrev;
	}

	public void setLinkToPrev(String linkToPrev) {
		this.linkToPrev = linkToPrev;
	}
}
