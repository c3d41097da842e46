/*
 * Contract for a selectable colour entry: inline style, style class name, display text and
 * tooltip, each with a getter and a setter.
 */
package com.seldetia.solrbrowser.model.textmarker;

/**
 * 
 * color panel interface for color selection in t2tm
 * 
 */
public interface IColorPanelItem {

    public void setStyle(String style);

    public String getStyle();

    public void setText(String txt);

    public String getText();

    public void setTooltip(String txt);

    public String getTooltip();
    
    public String getStyleClass();
    
    public void setStyleClass(String styleClassName);
    
}
