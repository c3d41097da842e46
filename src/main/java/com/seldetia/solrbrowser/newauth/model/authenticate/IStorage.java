package com.seldetia.solrbrowser.newauth.model.authenticate;

import java.util.Collection;
import java.util.Set;

/**
 * Interface für einen Speicher zum Ablegen von Objekten
 * 
 * @param <T> Typ der gespeicherten Objekte
 */
public interface IStorage<T> {
	/**
	 * Ablegen eines Objekts in {@link IStorage}
	 * 
	 * @param id
	 * @param object
	 */
	void store(int id, T object);

	/**
	 * Dem System signalisieren, dass das Objekt weiterhin verwendet wird
	 * 
	 * @param id
	 */
	void update(int id);

	/**
	 * Löschen eines Objekts aus dem Speicher
	 * 
	 * @param id
	 */
	void remove(int id);

	/**
	 * Ein gespeichertes Objekt erhalten
	 * 
	 * @param id Auf dem Speicher gültige Objekt-Id
	 * @return Gespeichertes Objekt oder null bei nicht gefundener Id
	 */
	T get(int id);

	/**
	 * {@link Collection} aller gespeicherten Objekte erhalten
	 * 
	 * @return Mit Objekten gefüllte {@link Collection} oder leere {@link Collection}
	 */
	Collection<T> getAll();

	/**
	 * Alle von {@link IStorage} verwalteten IDs erhalten
	 */
	Set<Integer> getAllKeys();

	/**
	 * Prüfen, ob die angegebene ID auf dem Speicher zu finden ist
	 * 
	 * @param id
	 */
	boolean contains(int id);

}
