/*
 * Adds the viewed document's id and the "from" value to a log entry, both written by the
 * document-view serializer.
 */
package com.seldetia.logger.handler.statistic.interfaces;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldetia.logger.handler.statistic.impl.serializers.StatLogDocViewJsonSerializer;

@JsonSerialize(using = StatLogDocViewJsonSerializer.class)
public interface IStatLogDocView extends IStatLog {

    public String getDocId();

    public String getFrom();
}
