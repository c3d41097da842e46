/*
 * Serializes a document view entry, writing the shared log fields through the base serializer and
 * then the viewed document's id and the "from" value.
 */
package com.seldetia.logger.handler.statistic.impl.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogDocView;

import java.io.IOException;

public class StatLogDocViewJsonSerializer<T extends IStatLogDocView> extends StatLogJsonSerializer<T> {

    private static final long serialVersionUID = 2318297239097369179L;


    @Override
    protected void serializeThis(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        super.serializeThis(value, jgen, provider);
        // These two keys match the ones the hit-list document view writes; each becomes JSON null
        // when its getter returns null.
        jgen.writeStringField("docId", value.getDocId());
        jgen.writeStringField("from", value.getFrom());
    }

}
