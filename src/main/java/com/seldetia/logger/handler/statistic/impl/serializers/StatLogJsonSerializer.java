/*
 * Supplies the base JSON serializer for all statistics log entries. serialize opens an object,
 * calls serializeThis and closes it; each subclass overrides serializeThis, calls super first and
 * then appends its own keys, so every subtype yields one flat object with the shared fields first.
 */
package com.seldetia.logger.handler.statistic.impl.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.seldetia.logger.handler.statistic.interfaces.IStatLog;
import com.seldetia.logger.model.RequestInfos;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class StatLogJsonSerializer<T extends IStatLog> extends StdSerializer<T> {

    private static final long serialVersionUID = 1855405516484394800L;


    public StatLogJsonSerializer(){
        this(null);
    }

    public StatLogJsonSerializer(Class<T> t) {
        super(t);
    }

    @Override
    public void serialize(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        jgen.writeStartObject();
        // Brackets are written only here, so an overriding serializeThis writes fields and never
        // opens or closes the object itself.
        serializeThis(value, jgen, provider);
        jgen.writeEndObject();

    }

    protected void serializeThis(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        jgen.writeStringField("type", value.getType());
        // A new SimpleDateFormat per call keeps the non-thread-safe formatter unshared; the result
        // uses the JVM default time zone, second precision, and no milliseconds or offset.
        jgen.writeStringField("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(value.getDate().getTime()));
        jgen.writeStringField("publicationName", value.getPublicationName());

        RequestInfos reqInfos = value.getRequestInfos();
        // Without request infos every request key and additionalInfos are omitted rather than
        // written as null.
        if(reqInfos != null) {
            jgen.writeStringField("url", reqInfos.getUrl());
            jgen.writeStringField("queryString", reqInfos.getQueryString());
            jgen.writeStringField("userAgent", reqInfos.getUserAgent());
            jgen.writeStringField("remoteAddress", reqInfos.getRemoteAddress());
            jgen.writeStringField("forwardedFor", reqInfos.getForwardedFor());
            jgen.writeStringField("referer", reqInfos.getReferer());

            jgen.writeStringField("requestId", reqInfos.getRequestId());
            jgen.writeStringField("sessionId", reqInfos.getSessionId());
            jgen.writeStringField("visitorId", reqInfos.getPiwikVisitorId());
            jgen.writeObjectField("additionalInfos", value.getAdditionalInfos());
        }
    }

}
