package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;

import java.util.Map;

/**
 * {@link ALegacyTagManipulator} is a legacy version of the resource tag
 * manipulation. It maps the {@link TagData} based tag handling onto the
 * legacy handleTag(String, String, boolean) signature.
 *
 */
public abstract class ALegacyTagManipulator extends ATagManipulator implements ILegacyResourceManipulator {

    protected Map<String, String> kvMap;

    protected Map<String, String> getAttributes() {
        return kvMap;
    }

    protected StringBuilder currentTag = new StringBuilder();

    /**
     * Stores the attributes of the tag and delegates to the legacy
     * handleTag(String, String, boolean) method.
     */
    @Override
    protected String handleTag(final TagData tagData) {
        // The attributes are stored before delegating, so the legacy handleTag can read them
        // through getAttributes(). They are overwritten on every tag.
        this.kvMap = tagData.getAttributes();
        return this.handleTag(tagData.getTagString(), tagData.getTagName(), tagData.isStartTag());
    }

    /**
     * Legacy abstract handleTag(...) signature.
     */
    @Deprecated
    protected abstract String handleTag(final String tag, final String tagName, final boolean isStartTag);

}
