package com.seldetia.solrbrowser.model.textmarker.impl;

import com.seldetia.solrbrowser.model.textmarker.IColorPanelItem;

/**
 * 
 * One colour of the text marker colour panel: the style applied to marked text, the text and
 * tooltip shown for it and the css class of its button.
 * 
 */
public class ColorPanelItemImpl implements IColorPanelItem {

    /**
     * Style is applied to marked text and styleClass only to the button. The two are set apart
     * from each other.
     */
    private String style;
    private String text;
    private String tooltip;
    private String styleClass;

    @Override
    public void setStyle(String style) {
        this.style = style;
    }

    @Override
    public String getStyle() {
        return style;
    }

    @Override
    public void setText(String txt) {
        this.text = txt;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setTooltip(String txt) {
        this.tooltip = txt;
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }

    @Override
    public String getStyleClass() {
        return styleClass;
    }

    @Override
    public void setStyleClass(String styleClassName) {
        this.styleClass = styleClassName;
    }
}
