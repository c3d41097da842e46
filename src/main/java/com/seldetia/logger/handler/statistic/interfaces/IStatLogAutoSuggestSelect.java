/*
 * Adds the chosen auto-suggest value to a log entry and binds this subtype to its own serializer,
 * which writes it as "autoSuggestSelect".
 */
package com.seldetia.logger.handler.statistic.interfaces;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldetia.logger.handler.statistic.impl.serializers.StatLogAutoSuggestSelectJsonSerializer;

@JsonSerialize(using = StatLogAutoSuggestSelectJsonSerializer.class)
public interface IStatLogAutoSuggestSelect extends IStatLog{
    public String getAutoSuggestSelect();
}
