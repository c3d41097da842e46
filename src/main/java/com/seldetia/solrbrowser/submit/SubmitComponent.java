/*
 * Renders a clickable container element, a div by default, preceded by a hidden submit button. A
 * click on the container fires the button through a jQuery selector, and the button then calls
 * submitJS.onSubmitBtnClick. Inside the container it writes the value text and one hidden input
 * per entry of the data map, joining each entry's array with the separator. encodeBegin stores the
 * tag name in the tagName field that encodeEnd uses to close the element.
 */
package com.seldetia.solrbrowser.submit;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.tag.TagConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The submit component is based on the UIComponentBase class. <br>
 * The submit component UI will always be a container element like ul, div, li, etc.. The user can specify which container by setting the
 * tagName attribute.
 */
@ResourceDependencies({
		@ResourceDependency(library = "standard", name = "shiTag.css", target = "head"),
		@ResourceDependency(library = "js", name = "shiTag.js", target = "head") })
@FacesComponent(value = "com.seldetia.solrbrowser.tag.SubmitComponent", createTag = true, tagName = "submit", namespace = TagConstants.SHI_TAG_NAMESPACE)
public class SubmitComponent extends UIComponentBase {

	/**
	 * Holds the tag name of the submit container to render.
	 */
	private String tagName = "";

	static final String SUBMIT_COMPONENT_FAMILY = "com.seldetia.solrbrowser.tag.submit";
	// A null renderer type makes JSF render the component through its own encode methods.
	static final String SUBMIT_COMPONENT_RENDERER_TYPE = null;

	@Override
	public String getRendererType() {
		return SUBMIT_COMPONENT_RENDERER_TYPE;
	}

	public String getFamily() {
		return SUBMIT_COMPONENT_FAMILY;
	}

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SubmitComponent.class);

	private static final String COMPONENT_STYLECLASS = "submitComponent";

	private static final String DEFAULT_TAG_NAME = "div";

	private static final String DEFAULT_TAB_INDEX = "0";

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		String styleClass = "";
		String value = "submit";
		// Defaults that apply only until the attribute branch below overwrites them.
		String id = getClientId();
		String title = "";
		String tabIndex = "";
		Map<String, String[]> paramList = new HashMap<>();

		// All output of encodeBegin is produced inside this branch.
		if (!getAttributes().isEmpty()) {
			Object data = null;
			try {
				// Any exception from the lookup is ignored, leaving data null and paramList empty.
				data = getAttributes().get("data");
			} catch (Exception e) {
				/* a failing data lookup is ignored */
			}

			// The map's values are used as String arrays in the hidden-input loop below.
			if (null != data && data instanceof Map) {
				paramList = (Map<String, String[]>) data;
			}

			// Without a seperator attribute, values are joined with "|".
			String seperator = String.valueOf(getAttributes().get("seperator"));
			if (seperator.equals("null")) {
				seperator = "|";
			}

			styleClass = String.valueOf(getAttributes().get("styleClass"));
			// An id attribute replaces the client id and names both the container and the hidden
			// button.
			id = String.valueOf(getAttributes().get("id"));
			title = String.valueOf(getAttributes().get("title"));
			String style = String.valueOf(getAttributes().get("style"));
			value = String.valueOf(getAttributes().get("value"));
			// A missing value renders as empty text instead of "null".
			if (value.equals("null")) {
				value = "";
			}
			// The default applies only when the key is absent, and the stored value is cast to
			// String.
			tagName = (String) getAttributes().getOrDefault("tagName", DEFAULT_TAG_NAME);

			tabIndex = (String) getAttributes().getOrDefault("tabIndex", DEFAULT_TAB_INDEX);

			/* hidden submit button placed before the container; the container's onclick clicks it */
			writer.write("<button type=\"submit\" id=\"" + id + "Button\" style=\"display:none\" class=\"" + COMPONENT_STYLECLASS + "Button\" onclick=\"submitJS.onSubmitBtnClick(this);\"" + ">" + "</button>");

			// The container opens after the button, so the button is written as its preceding
			// sibling.
			writer.startElement(tagName, this);
			writer.writeAttribute("id", id, "id");
			if (!style.equals("null"))
				writer.writeAttribute("style", style, "style");

			if (!styleClass.equals("null")) {
				styleClass = styleClass + " " + COMPONENT_STYLECLASS;
			} else {
				styleClass = COMPONENT_STYLECLASS;
			}
			writer.writeAttribute("class", styleClass, "styleClass");
			writer.writeAttribute("tabindex", tabIndex, "tabindex");
			// Clicks the hidden button written above; id "save" targets #saveButton.
			writer.writeAttribute("onclick", "$(\"#" + id + "Button\").click();", "onclick");
			if (!title.equals("null") && !title.isEmpty())
				writer.writeAttribute("title", title, "title");

			writer.writeText(value, "value");

			// With separator "|", key "tags" holding {"a","b","c"} becomes a hidden input named
			// h_tags with value "a|b|c". A single element is written unchanged, and an empty array
			// writes no input.
			if (paramList != null && !paramList.isEmpty()) {
				for (Map.Entry<String, String[]> entry : paramList.entrySet()) {

					String paramValue = "";
					if (entry.getValue().length > 0) {
						for (int i = 0; i < entry.getValue().length - 1; i++) {
							paramValue = paramValue + entry.getValue()[i] + seperator;
						}
						paramValue = paramValue + entry.getValue()[entry.getValue().length - 1];

						writer.startElement("input", null);
						writer.writeAttribute("type", "hidden", null);
						writer.writeAttribute("name", "h_" + entry.getKey(), null);
						writer.writeAttribute("value", paramValue, null);
						writer.endElement("input");
					}

				}
			}
		}

	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {

		ResponseWriter writer = context.getResponseWriter();
		// Closes the element using the tag name stored by encodeBegin.
		writer.endElement(tagName);
	}
}
