package com.seldetia.solrbrowser.view.docTab;

/**
 * Factory that return Objects based on EL expressions. The factory is injected into the controller 
 * that tries to resolve the EL expressions.
 * 
 */
public interface IObjectFactory {
    
    /**
     * A simple factory method that returns a backing bean as an object if possible. If not,
     * 'null' is returned.
     * 
     * @param name
     *            The name of the managed bean.
     * @return The object or null.
     */
    public Object getObject(String name);

}
