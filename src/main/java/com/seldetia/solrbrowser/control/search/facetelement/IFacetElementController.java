package com.seldetia.solrbrowser.control.search.facetelement;

/**
 * responsible methods to handle an option element
 *
 */
public interface IFacetElementController {

    /**
     * sets the value to the controller's option param
     *
     * @param newValue
     */
    public void setValue(String newValue);

    /**
     * @return the value of the controller's option param
     */
    public String getValue();

    /**
     * Sets the value that getValue falls back to and that isDefault compares against.
     */
    public void setDefault(String defaultValue);

    public String getDefault();

    /**
     * @return true iff the param value is not modified by user
     */
    public boolean isDefault();
}
