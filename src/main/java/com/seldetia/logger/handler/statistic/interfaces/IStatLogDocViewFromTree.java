/*
 * Extends a document view with a tree alias, which its serializer appends after the document
 * fields.
 */
package com.seldetia.logger.handler.statistic.interfaces;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldetia.logger.handler.statistic.impl.serializers.StatLogDocViewFromTreeJsonSerializer;

@JsonSerialize(using = StatLogDocViewFromTreeJsonSerializer.class)
public interface IStatLogDocViewFromTree extends IStatLogDocView {

    public String getAlias();
}
