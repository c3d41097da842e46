/*
 * Serializes a document view opened from a tree: the document-view serializer writes the shared
 * and document fields, then this class adds the tree alias.
 */
package com.seldetia.logger.handler.statistic.impl.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogDocViewFromTree;

import java.io.IOException;

public class StatLogDocViewFromTreeJsonSerializer<T extends IStatLogDocViewFromTree> extends StatLogDocViewJsonSerializer<T> {


    private static final long serialVersionUID = 4091159734422502854L;

    @Override
    protected void serializeThis(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        super.serializeThis(value, jgen, provider);
        // The alias comes last in the object; a null alias is written as JSON null.
        jgen.writeStringField("alias", value.getAlias());
    }

}
