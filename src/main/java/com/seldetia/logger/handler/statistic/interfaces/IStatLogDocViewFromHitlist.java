/*
 * Combines hit-list and document-view data with the clicked hit's position, which its serializer
 * omits whenever it is negative.
 */
package com.seldetia.logger.handler.statistic.interfaces;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldetia.logger.handler.statistic.impl.serializers.StatLogDocViewFromHitlistJsonSerializer;

@JsonSerialize(using = StatLogDocViewFromHitlistJsonSerializer.class)
public interface IStatLogDocViewFromHitlist extends IStatLogHitlist, IStatLogDocView {
    public long getHitClickPos();
}
