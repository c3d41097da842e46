/*
 * Renders a hyperlink, or a plain span when disabled, whose href comes from
 * SHIUrlUtil.generateLink fed with the data map, params, separator and outcome attributes.
 * encodeBegin picks the element and stores that choice in the disabled field, and encodeEnd reads
 * the field to close the same element, so the two must run in that order on one instance. Style,
 * title, mouse handlers and text are written only when set, and the class always ends with the
 * fixed component class.
 */
package com.seldetia.solrbrowser.link;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ResourceDependencies({ @ResourceDependency(library = "standard", name = "shiTag.css",target="head"),
	@ResourceDependency(library = "js", name = "shiTag.js",target="head") })
@FacesComponent(value = "com.seldetia.solrbrowser.tag.LinkComponent", createTag = true, tagName = "link", namespace = "http://com.seldetia.solrbrowser.tag/jsf/component")
public class LinkComponent extends UIComponentBase
{
    static final String LINK_COMPONENT_FAMILY        = "com.seldetia.solrbrowser.tag.link";
    static final String LINK_COMPONENT_RENDERER_TYPE = null;

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LinkComponent.class);

    private static final String COMPONENT_STYLECLASS = "linkComponent";

    // Shared between encodeBegin and encodeEnd, and reset on every encodeBegin so a previous
    // rendering's value never carries into the next.
    private boolean disabled;

    @Override
    public java.lang.String getRendererType()
    {
        return LINK_COMPONENT_RENDERER_TYPE;
    }


    @Override
    public java.lang.String getFamily()
    {
        return LINK_COMPONENT_FAMILY;
    }

    @Override
    public void encodeBegin( FacesContext context ) throws IOException
    {
        Object paramOpenTabObj = getAttributes().get("data");
        Map<String, String[]> paramOpenTab = null;
        // A data attribute that is absent or not a Map leaves paramOpenTab null, and the map's
        // generic types are assumed rather than checked.
        if ( paramOpenTabObj != null && paramOpenTabObj instanceof Map ) {
            @SuppressWarnings("unchecked")
            Map<String, String[]> tmpParamOpenTab = (Map<String, String[]>) paramOpenTabObj;
            paramOpenTab  = tmpParamOpenTab;
        }

        // String.valueOf turns a missing attribute into the text "null", which is why the checks
        // below compare against that literal instead of testing for null.
        String param = String.valueOf(getAttributes().get("params"));
        String seperator =  String.valueOf(getAttributes().get("seperator"));
        // Without a seperator attribute, the pipe character is passed to the link builder.
        if ( seperator.equals("null") )
        {
            seperator = "|";
        }
        String actualURL = String.valueOf(getAttributes().get("outcome"));
        String styleClass = String.valueOf(getAttributes().get("styleClass"));
        String id = String.valueOf(getAttributes().get("id"));
        String style = String.valueOf(getAttributes().get("style"));
        String value = String.valueOf(getAttributes().get("value"));
        String title = String.valueOf(getAttributes().get("title"));
        String onmouseover = String.valueOf(getAttributes().get("onmouseover"));
        String onmouseout = String.valueOf(getAttributes().get("onmouseout"));
        disabled = false;
        // Only a non-empty value is parsed. parseBoolean yields true just for "true" in any letter
        // case, so "yes" or "1" leave the link enabled.
        if ( getAttributes().get("disabled") != null && !String.valueOf(getAttributes().get("disabled")).isEmpty() ) {
        	disabled  = Boolean.parseBoolean(String.valueOf(getAttributes().get("disabled")));
        }

        ResponseWriter writer = context.getResponseWriter();

        if ( disabled ) {
        	writer.startElement("span", this);
        } else {
        	writer.startElement("a", this);

        	// A missing data map only logs a warning, and the href is still generated with a null
        	// map.
        	if ( paramOpenTab == null )
        	{
        		LOGGER.warn("Parameter 'data' is null!");
        	}
        	writer.writeAttribute("href", generateLink( paramOpenTab, param, seperator, actualURL), "href");
        }

        writer.writeAttribute("id", id, "id");

        if ( !style.equals("null") && !style.isEmpty() )
        {
            writer.writeAttribute("style", style, "style");
        }

        // A given class is kept and the component class appended, so "btn" becomes "btn
        // linkComponent". Otherwise only "linkComponent" is written.
        if ( !styleClass.equals("null") && !styleClass.isEmpty() )
        {
        	styleClass  = styleClass + " " + COMPONENT_STYLECLASS;
            writer.writeAttribute("class", styleClass, "styleClass");
        }
        else
        {
            writer.writeAttribute("class", COMPONENT_STYLECLASS, "styleClass");
        }

        if ( !title.equals("null") && !title.isEmpty() )
        {
            writer.writeAttribute("title", title, "title");
        }

        if ( !onmouseover.equals("null") && !onmouseover.isEmpty() )
        {
            writer.writeAttribute("onmouseover", onmouseover, "onmouseover");
        }

        if ( !onmouseout.equals("null") && !onmouseout.isEmpty() )
        {
            writer.writeAttribute("onmouseout", onmouseout, "onmouseout");
        }
        // Written after all attributes because writing text closes the start tag.
        if ( !value.equals("null") && !value.isEmpty() )
        {
        	writer.write(value);
        }
    }

    @Override
    public void encodeEnd( FacesContext context ) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
		// Must match the element chosen in encodeBegin, which set disabled.
		if ( disabled ) {
			writer.endElement("span");
		} else {
			writer.endElement("a");
		}
    }

    private String generateLink(Map<String, String[]> paramOpenTab, String param, String seperator, String actualURL)
    {
    	return SHIUrlUtil.generateLink(paramOpenTab, param, seperator, actualURL);
    }

}
