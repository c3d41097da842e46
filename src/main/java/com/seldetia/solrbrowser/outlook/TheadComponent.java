/*
 * Renders one tab header as a div and, when full-header clicking is on, wraps its content in a
 * link that reloads the current view with a clickedTab query parameter and also calls a script
 * function to switch tabs. encodeBegin opens the div and the optional anchor, encodeChildren
 * renders user markup, and encodeEnd closes both. The fullHeaderClick field is decided in
 * encodeBegin and read again in encodeEnd, so encodeBegin must run first for each render. The
 * activeTab flag, set from outside, picks the active or inactive style class. The parent's parent
 * is treated as the outlook container.
 */
package com.seldetia.solrbrowser.outlook;

import com.seldetia.solrbrowser.tag.TagConstants;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.NavigationCase;
import javax.faces.application.NavigationHandler;
import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.application.ViewHandler;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * TheadComponent is the header content of a tab within an OutlookComponent.
 */
@ResourceDependencies({
		@ResourceDependency(library = "standard", name = "shiTag.css", target = "head"),
		@ResourceDependency(library = "js", name = "shiTag.js", target = "head") })
@FacesComponent(value = "com.seldetia.solrbrowser.tag.Thead", createTag = true, tagName = "thead", namespace = TagConstants.SHI_TAG_NAMESPACE)
public class TheadComponent extends UIPanel {

	@Override
	public String getRendererType() {
		// Uses the renderer type constant of OutlookComponent instead of one of its own.
		return OutlookComponent.OUTLOOK_COMPONENT_RENDERER_TYPE;
	}

	@Override
	public String getFamily() {
		return super.getFamily();
	}

	private static final String COMPONENT_STYLECLASS = "tHeadDiv";

	private static final String COMPONENT_VALUE = "SHI";

	private boolean fullHeaderClick;

	private boolean activeTab;

	private boolean ajax;

	@Override
	public void encodeBegin(FacesContext context) throws IOException {

		// String.valueOf turns a missing attribute into the text "null", which is why later checks
		// compare against "null" rather than null.
		String id = String.valueOf(getAttributes().get("id"));
		String style = String.valueOf(getAttributes().get("style"));
		String styleClass = String.valueOf(getAttributes().get("styleClass"));
		String headerTitle = String.valueOf(getAttributes().get("value"));

		// A non-empty fullHeaderClick attribute wins, and any text other than "true" (ignoring
		// case) parses as false. Otherwise the value comes from an OutlookComponent grandparent.
		// If the grandparent is some other component, the field keeps its earlier value, which is
		// false on a first render.
		if (getAttributes().get("fullHeaderClick") != null && !String.valueOf(getAttributes().get("fullHeaderClick")).isEmpty()) {
			fullHeaderClick = Boolean.parseBoolean(String.valueOf(getAttributes().get("fullHeaderClick")));
		} else {
			UIComponent outlook = getParent().getParent();
			if (outlook instanceof OutlookComponent) {
				fullHeaderClick = ((OutlookComponent) outlook).isFullHeadClick();
			}

		}

		String activeStyle;
		if (activeTab) {
			activeStyle = "activeTabHead";
		} else {
			activeStyle = "inactiveTabHead";
		}

		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("div", this);

		writer.writeAttribute("id", id, "id");
		if (!style.equals("null")) {
			writer.writeAttribute("style", style, "style");
		}

		// A user style class is joined with the active or inactive class. With no style class and
		// at least one child, no class attribute is written at all.
		if (!styleClass.equals("null")) {
			writer.writeAttribute("class", styleClass + " " + activeStyle, "styleClass");
		} else {
			/*
			 * if there are children, then we allow no default styles
			 * so user can set thier own css
			 */
			if (this.getChildCount() == 0) {
				writer.writeAttribute("class", COMPONENT_STYLECLASS + " " + activeStyle, "styleClass");
			}
		}

		// The grandparent id prefixes the script object name, while swTab receives the parent
		// tab's id; a grandparent "mail" and parent "inbox" give onclick mailOJS.swTab("inbox").
		String parentId = getParent().getParent().getId();
		if (fullHeaderClick) {
			writer.write("<a class='fullHeaderLink' href='" + getHref(context, id) + "' onclick='" + parentId + "OJS.swTab(\"" + getParent().getId() + "\")'>");
		}

		/*
		 * if there are children, then we allow no default icons
		 * so user can set thier own icons and markup
		 */
		if (this.getChildCount() == 0) {
			// Default arrow icon and title markup, written only for a header without children.
			writer.write("<div class='thead-iconleft arrow'></div>");
			if (!headerTitle.equals("null")) {
				writer.write("<div class='thead-value'>");
				writer.writeText(headerTitle, "value");
				writer.write("</div>");
			} else {
				// Without a value attribute the title falls back to the fixed text SHI.
				writer.write("<div class='thead-value'>" + COMPONENT_VALUE + "</div>");
			}
		}

	}

	/*
	 * Returns a bookmarkable link to the current view carrying the id of the clicked tab.
	 */
	private String getHref(FacesContext context, String id) {
		// The current view id serves as the outcome, so the link leads back to the same view.
		String outcome = context.getViewRoot().getViewId();

		NavigationHandler nh = context.getApplication().getNavigationHandler();
		// Throws FacesException if the application's navigation handler is not configurable.
		if (!(nh instanceof ConfigurableNavigationHandler)) {
			throw new FacesException("Navigation handler must be an instance of ConfigurableNavigationHandler for using h:link or h:button");
		}
		NavigationCase navigationCase = ((ConfigurableNavigationHandler) nh).getNavigationCase(context, null, outcome);
		Map<String, List<String>> parameters = Collections.emptyMap();
		ViewHandler viewHandler = context.getApplication().getViewHandler();
		// No extra parameters are passed, and the true flag asks for view parameters to be
		// included.
		String href = viewHandler.getBookmarkableURL(context, navigationCase.getToViewId(context), parameters, true);

		// Picks the separator, so "/page.xhtml" becomes "/page.xhtml?clickedTab=inbox", while
		// "/page.xhtml?a=1" becomes "/page.xhtml?a=1&clickedTab=inbox".
		if (href.contains("?")) {
			href = href + "&clickedTab=" + this.getParent().getId();
		} else {
			href = href + "?clickedTab=" + this.getParent().getId();
		}

		return href;

	}

	@Override
	public void encodeChildren(FacesContext context) throws IOException {
		List<UIComponent> children = this.getChildren();

		// Renders each child fully and in order, so user markup sits inside the div, and inside
		// the anchor when one was opened.
		for (UIComponent child : children) {
			child.encodeAll(context);
		}
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		// Closes the anchor only when encodeBegin opened one, relying on the same field value.
		if (fullHeaderClick) {
			writer.write("</a>");
		}
		writer.endElement("div");
	}

	// Read by encodeBegin to choose between activeTabHead and inactiveTabHead.
	public boolean isActiveTab() {
		return activeTab;
	}

	public void setActiveTab(boolean activeTab) {
		this.activeTab = activeTab;
	}

	public boolean isAjax() {
		return ajax;
	}

	public void setAjax(boolean ajax) {
		this.ajax = ajax;
	}
}
