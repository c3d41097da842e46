/*
 * Two highlight output modes chosen in HighlightingInstructions; TAG is the default there.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model;

public enum HighlightStrategy {
    TAG,
    NAVIGATEABLE_TAG;

}
