package com.veltetor.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The LinkedHashMap keeps keys in insertion order. Null keys are dropped, and duplicate values
 * under one key are all kept.
 */
public class ListMultiMap<K, V> implements MultiValueMap<K, V> {
    protected Map<K, List<V>> entries;

    public ListMultiMap() {
        entries = new LinkedHashMap<K, List<V>>();
    }

    @Override
    public void putValue(K key, V value) {
        if (key == null) {
            return;
        }

        if (!entries.containsKey(key)) {
            entries.put(key, new ArrayList<V>(2));
        }
        entries.get(key).add(value);
    }

    @Override
    public List<V> getValues(K key) {
        // Returns the stored list itself and keeps it; an unknown key gives null.
        return entries.get(key);
    }

    @Override
    public Set<K> keySet() {
        return entries.keySet();
    }

    @Override
    public List<V> removeValues(K key) {
        // Removes the key together with its list and returns that list; an unknown key gives null.
        return entries.remove(key);
    }
}
