/*
 * Renders a div wrapper whose children are encoded in list order between its opening and closing
 * tags. encodeBegin writes the id, style and class, and adds a height rule built from the height
 * and heightUnit properties when the second child is rendered and height is positive.
 */
package com.seldetia.solrbrowser.outlook;

import java.io.IOException;
import java.util.List;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ResourceDependencies({ @ResourceDependency(library = "standard", name = "shiTag.css",target="head"),
	@ResourceDependency(library = "js", name = "shiTag.js",target="head") })
@FacesComponent(value = "com.seldetia.solrbrowser.tag.Tab", createTag = true, tagName = "tab", namespace = "http://com.seldetia.solrbrowser.tag/jsf/component" )
public class TabComponent extends UIPanel {


	private static final String COMPONENT_STYLECLASS = "tabDiv";
    private float height = 0f;
    private String heightUnit = "px";


	@Override
	public String getRendererType() {
		return OutlookComponent.OUTLOOK_COMPONENT_RENDERER_TYPE;
	}


	@Override
	public java.lang.String getFamily() {
		return super.getFamily();
	}


	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		
		String id = String.valueOf(getAttributes().get("id"));

		String style =  String.valueOf(getAttributes().get("style"));
		String styleClass =  String.valueOf(getAttributes().get("styleClass"));

		ResponseWriter writer = context.getResponseWriter();

		writer.startElement("div", this);
		writer.writeAttribute("id", id, "id");

		if ( !style.equals("null") ) {
			writer.writeAttribute("style", style, "style");
		}
		// Needs at least two children, since get(1) throws otherwise. For example, height 30 with
		// unit px writes "height:calc(100% - 30.0px);", because the float prints with a decimal
		// part.
		if ( getChildren().get(1).isRendered() && height > 0 ) {
			writer.writeAttribute("style", "height:calc(100% - " + height + heightUnit + ");", "style");
		}
		// A given class gets "tabDiv" appended, so "menu" becomes "menu tabDiv". Only an absent
		// attribute yields plain "tabDiv", and an empty value is not treated as absent.
		if ( !styleClass.equals("null") ) {
        	styleClass  = styleClass + " " + COMPONENT_STYLECLASS;
			writer.writeAttribute("class", styleClass, "styleClass");
		} else {
			writer.writeAttribute("class", COMPONENT_STYLECLASS, "styleClass");
		}
	}

	@Override
	public void encodeChildren( FacesContext context ) throws IOException
	{
		List<UIComponent> children = getChildren();
		// Each child encodes itself fully through encodeAll, in list order, which also applies
		// each child's own rendered check.
		for ( UIComponent child : children )
		{
			child.encodeAll(context);
		}
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {

		ResponseWriter writer = context.getResponseWriter();		
		writer.endElement("div");
	}


	public float getHeight() {
		return height;
	}


	public void setHeight(float height) {
		this.height = height;
	}


	public String getHeightUnit() {
		return heightUnit;
	}


	public void setHeightUnit(String heightUnit) {
		this.heightUnit = heightUnit;
	}
}
