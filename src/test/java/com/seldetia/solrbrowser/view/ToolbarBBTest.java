/*
 * Checks the page label key that ToolbarBB derives from the request URI. RequestContext is a
 * FacesContext whose external context hands out a proxy request that answers only getRequestURI.
 * toolbarOn installs it as the current instance, lets the toolbar read it, and removes it again.
 */
package com.seldetia.solrbrowser.view;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ToolbarBBTest {

	/** The faces context of a request to the given URI, for as long as the toolbar reads it. */
	private static class RequestContext extends FacesContextWrapper {
		private final ExternalContext external;

		RequestContext(String uri) {
			// The wrapped context is null, so only the overridden methods can be used.
			super(null);
			// Every request method other than getRequestURI returns null.
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
					ToolbarBBTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
					(p, m, a) -> "getRequestURI".equals(m.getName()) ? uri : null);
			external = new ExternalContextWrapper(null) {
				@Override
				public Object getRequest() {
					return request;
				}
			};
		}

		@Override
		public ExternalContext getExternalContext() {
			return external;
		}

		static ToolbarBB toolbarOn(String uri) {
			setCurrentInstance(new RequestContext(uri));
			try {
				ToolbarBB toolbar = new ToolbarBB();
				// Makes the toolbar read the URI while the fake context is current. The later
				// getPageLabelProperty call then runs with no current context.
				toolbar.isCurrentPage("");
				return toolbar;
			} finally {
				// Clears the current instance even on failure, so later tests never see the fake
				// context.
				setCurrentInstance(null);
			}
		}
	}

	@Test
	public void pageLabelKeyIsThePageNameWithoutExtension() {
		// "/solrbrowser/xhtml/search.jsf" and "/solrbrowser/search" both give "search", so the key
		// is "page.search".
		assertEquals("page.search", RequestContext.toolbarOn("/solrbrowser/xhtml/search.jsf").getPageLabelProperty("page."));
		assertEquals("page.search", RequestContext.toolbarOn("/solrbrowser/search").getPageLabelProperty("page."));
		// A URI ending in "/" has no page name, so only the prefix remains.
		assertEquals("page.", RequestContext.toolbarOn("/solrbrowser/xhtml/").getPageLabelProperty("page."));
	}
}
