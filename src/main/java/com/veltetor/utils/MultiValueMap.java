package com.veltetor.utils;

import java.util.List;
import java.util.Set;

/**
 * Basic interface for a map that holds multiple values per key.
 *
 */
public interface MultiValueMap<K, V>
{

	/**
	 * Return the values for the given key.
	 *
	 * @return the list of values for the given key
	 */
	List<V> getValues(K key);

	/**
	 * Return the {@link java.util.Set} of keys.
	 *
	 * @return the key set
	 */
	Set<K> keySet();

        /**
         * Add a value to the list of values for the given key.
         */
	void putValue(K key, V value);

	/**
	 * Remove values for a key.
	 *
	 * @return the removed values
	 */
	List<V> removeValues(K key);

}
