package com.seldetia.solrbrowser.configuration.usernameprovider;

/**
 * Interface um den Benutzernamen abzufragen Verschiedene Optionen um den
 * Benutzernamen zu ermitteln stehen zur Verfügung
 * 
 * 
 * 
 */
public interface IUserNameProvider {

    /**
     * Liefert den Benutzernamen
     * 
     * @return Benutzername das aktuellen Benutzers
     */
    String getUserName();

}
