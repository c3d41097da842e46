package com.seldetia.solrbrowser.newauth.model.authenticate;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speicher auf Basis {@link ConcurrentHashMap}<br>
 * Implementierer dieser Klasse sollten das {@link MapStorage#update(int)} der {@link IStorage} implementieren, um mit dem Abruf des entsprechenden Elements auch das
 * Update der Daten verbinden
 * 
 * @param <T>
 */
public abstract class MapStorage<T> implements IStorage<T> {
    protected Map<Integer, T> entries;

    public MapStorage() {
        // ConcurrentHashMap rejects null values, so store with a null object throws instead of
        // recording an empty slot.
        entries = new ConcurrentHashMap<>();
    }

    @Override
    public void store(int id, T object) {
        entries.put(id, object);
    }

    @Override
    public boolean contains(int id) {
        return entries.containsKey(id);
    }

    @Override
    public void remove(int id) {
        entries.remove(id);
    }

    @Override
    public Collection<T> getAll() {
        // The returned views are live: later store or remove calls show through them, and removing
        // through them changes this storage.
        return entries.values();
    }

    @Override
    public Set<Integer> getAllKeys() {
        return entries.keySet();
    }

}
