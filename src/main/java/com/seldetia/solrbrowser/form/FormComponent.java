/*
 * Renders its own HTML form element. encodeBegin opens the form with an id, an optional action and
 * optional text, any child content is encoded after that, and encodeEnd closes the form.
 */
package com.seldetia.solrbrowser.form;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@FacesComponent(value = "com.seldetia.solrbrowser.tag.FormComponent", createTag = true, tagName = "form", namespace = "http://com.seldetia.solrbrowser.tag/jsf/component")
public class FormComponent extends UIComponentBase
{
    static final String FORM_COMPONENT_FAMILY        = "com.seldetia.solrbrowser.tag.link";
    /**
     * A null renderer type means no separate renderer is looked up, so the encode methods below
     * produce the markup themselves.
     */
    static final String FORM_COMPONENT_RENDERER_TYPE = null;


    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FormComponent.class);


    @Override
    public java.lang.String getRendererType()
    {
        return FORM_COMPONENT_RENDERER_TYPE;
    }

    @Override
    public java.lang.String getFamily()
    {
        return FORM_COMPONENT_FAMILY;
    }

    @Override
    public void encodeBegin( FacesContext context ) throws IOException
    {
        String action = (String) getAttributes().get("action");
        String styleClass = (String) getAttributes().get("styleClass");
        String id = (String) getAttributes().get("id");
        String style = (String) getAttributes().get("style");
        String value = (String) getAttributes().get("value");

        ResponseWriter writer = context.getResponseWriter();

        // With no explicit id attribute, the component's client id is used, so the form element
        // always carries an id.
        if ( id == null )
        {
            id = getClientId();
        }
        writer.startElement("form", this);
        writer.writeAttribute("id", id, "id");
        if ( action != null )
        {
            writer.writeAttribute("action", action, "action");
        }
        // The text goes straight into the form's body. Writing it closes the pending start tag, so
        // it must come after every writeAttribute call.
        if ( value != null && !value.isEmpty() )
        {
            writer.write(value);
        }
    }

    @Override
    public void encodeEnd( FacesContext context ) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        writer.endElement("form");

    }

}
