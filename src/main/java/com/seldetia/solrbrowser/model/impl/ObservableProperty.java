package com.seldetia.solrbrowser.model.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.commons.lang.ObjectUtils;

/**
 * a class for a value that fires property change events.
 * 
 */
public class ObservableProperty<T> {

    /** property change support. */
    private PropertyChangeSupport support;
    /** the name of this property. */
    private String name;
    /** the value of this property. */
    private T value;

    /**
     * Constructor.
     * @param name name
     */
    public ObservableProperty(String name) {
        this.name = name;
        this.support = new PropertyChangeSupport(this);
    }

    /**
     * Sets the value.
     * @param value new value
     */
    public void set(T value) {
        // No event is fired and the value is kept when the new value equals the current one,
        // including when both are null.
        if (!is(value)) {
            T previousValue = this.value;
            this.value = value;
            // Listeners receive the property's name, so one listener can tell apart several
            // properties it observes.
            support.firePropertyChange(name, previousValue, value);
        }
    }

    /**
     * Get the value.
     * @return value
     */
    public T get() {
        return value;
    }

    /**
     * Check if value equals another.
     * @param value value to check equality
     * @return equal or not
     */
    public boolean is(Object value) {
        // Null safe comparison: two nulls count as equal.
        return ObjectUtils.equals(this.value, value);
    }

    /**
     * Add property change listener.
     * @param pcl property change listener
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        support.addPropertyChangeListener(pcl);
    }

    /**
     * Remove property change listener.
     * @param pcl property change listener
     */
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        support.removePropertyChangeListener(pcl);
    }

}
