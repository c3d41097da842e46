/*
 * Read-only option entry for a view, holding a value, a display label, a style class and a
 * disabled flag; the no-argument constructor leaves the strings null and the flag false.
 */
package com.seldetia.solrbrowser.model.option;

public class ViewOptionItem {
	private String value;
	private String label;
	private String styleClass;
	private boolean disabled;
	
	public ViewOptionItem() { }
	
	public ViewOptionItem(String value, String label, String styleClass, boolean disabled){
		this.value = value;
		this.label = label;
		this.styleClass = styleClass;
		this.disabled = disabled;
	}

	public String getValue(){
		return value;
	}
	
	public String getLabel(){
		return label;
	}
	
	public String getStyleClass(){
		return styleClass;
	}
	
	public boolean getDisabledAttribute(){
		return disabled;
	}
	
}
