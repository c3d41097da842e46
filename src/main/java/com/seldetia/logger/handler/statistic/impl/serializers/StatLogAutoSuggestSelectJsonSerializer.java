/*
 * Serializes an auto-suggest selection log entry to a flat JSON object: the base serializer opens
 * the object and writes the shared fields, then this subclass appends the selected suggestion.
 */
package com.seldetia.logger.handler.statistic.impl.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogAutoSuggestSelect;

import java.io.IOException;

public class StatLogAutoSuggestSelectJsonSerializer<T extends IStatLogAutoSuggestSelect> extends StatLogJsonSerializer<T> {

    private static final long serialVersionUID = -6961586745676055757L;

    @Override
    protected void serializeThis(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        super.serializeThis(value, jgen, provider);
        // Written after the base fields, so "autoSuggestSelect" is the last key in the object; a
        // null selection is written as JSON null.
        jgen.writeStringField("autoSuggestSelect", value.getAutoSuggestSelect());
    }

}
