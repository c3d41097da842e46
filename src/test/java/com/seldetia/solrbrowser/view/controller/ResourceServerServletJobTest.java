package com.seldetia.solrbrowser.view.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * ResourceServerServlet (/resourceserver/*, bean resourceServerController): the servlet path is cut off
 * (servletMappingRemove), the file comes from the ddb core; an unknown file gives the not-found message.
 */
public class ResourceServerServletJobTest {

	@Test
	public void servesTheDocumentOrTheNotFoundMessage() throws Exception {
		// The /resourceserver part is cut off, so the rest of the path is the document's src in
		// the ddb core.
		String body = getBody("/resourceserver/docs/fire/extinguishers.html");
		assertTrue(body, body.contains("<h1>Fire Extinguishers</h1>"));
		String missing = getBody("/resourceserver/docs/fire/nosuchdoc.html");
		// The whole body is compared: the missing document gives exactly this message and nothing
		// else.
		assertEquals("<div class='iframeMessage'>The requested document does not exist.</div>", missing);
	}

}
