package com.seldetia.solrbrowser.newauth.model.authenticate;

/**
 * Interface einer Klasse, die für eine bestimmte Zeit verwendet wird
 * 
 * @param <T> Typ des getimedeten Objekts
 */
public interface ITimed<T> {
    /**
     * Zeitpunkt der letzten Aktivität in {@link ITimed}
     */
    long getLastActivity();

    /**
     * Letzte Aktivität verändern
     * 
     * @param lastActivity
     */
    void setLastActivity(long lastActivity);

    /**
     * Getimedetes Objekt
     */
    T getValue();
}
