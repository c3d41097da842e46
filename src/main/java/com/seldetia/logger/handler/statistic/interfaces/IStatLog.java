/*
 * Defines the fields shared by every statistics log entry and binds them, through the annotation,
 * to the base JSON serializer that writes them.
 */
package com.seldetia.logger.handler.statistic.interfaces;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldetia.logger.handler.statistic.impl.serializers.StatLogJsonSerializer;
import com.seldetia.logger.model.RequestInfos;

import java.util.Calendar;
import java.util.Map;

@JsonSerialize(using = StatLogJsonSerializer.class)
public interface IStatLog {
    public String getType();

    public Calendar getDate();

    public String getPublicationName();

    public RequestInfos getRequestInfos();

    public Map<String, Object> getAdditionalInfos();
}
