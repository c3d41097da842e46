/*
 * Serializes a document view reached from a hit list by writing every hit-list field through the
 * hit-list serializer, then the document fields and click position. Because a class has only one
 * superclass, docId and from are written here rather than by the document-view serializer.
 */
package com.seldetia.logger.handler.statistic.impl.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogDocViewFromHitlist;

import java.io.IOException;

public class StatLogDocViewFromHitlistJsonSerializer<T extends IStatLogDocViewFromHitlist> extends StatLogHitlistJsonSerializer<T> {

    private static final long serialVersionUID = -4768142321446118156L;

    @Override
    protected void serializeThis(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        super.serializeThis(value, jgen, provider);
        jgen.writeStringField("docId", value.getDocId());
        jgen.writeStringField("from", value.getFrom());
        // Negative positions such as -1 are left out entirely; zero and above are written, so a
        // click on position 0 gives "hitClickPos":0.
        if(value.getHitClickPos() > -1 ) {
            jgen.writeNumberField("hitClickPos", value.getHitClickPos());
        }
    }
}
