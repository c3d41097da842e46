package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.control.tree.ATemplateHandler;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * Resolves placeholders in plain strings; it never provides a template, because getTemplate always
 * returns null.
 */
public class TextReplacementHandler extends ATemplateHandler<String> {

    @Override
    protected Template getTemplate(String node) {
        return null;
    }

    /** {@inheritDoc}
     * @return Text with its placeholders resolved, or an empty string for empty input */
    @Override
    public String getEntry(String text) {
        if (StringUtil.isNullOrEmpty(text)) {
            return "";
        }
        // The placeholder chain runs with a null second argument, so no extra context is passed
        // along.
        return doPlaceholderChain(text, null);
    }
}
