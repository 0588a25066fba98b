/*
 * Builds small read-only sets and maps from fixed argument lists, using an array-backed collection
 * for up to 256 entries and a hash collection above that, then wrapping it unmodifiable. zzb
 * handles any count, returning shared empty and singleton sets for zero and one item and
 * delegating three items to the three-argument zza.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility for building small unmodifiable {@link java.util.Set}s and
 * {@link java.util.Map}s.
 */
public final class zze {

    /**
     * Returns an unmodifiable {@link Set} holding the provided items.
     */
    public static <T> Set<T> zzb(T... items) {
        // A null array, as opposed to no arguments, fails here on its length. Duplicate items
        // collapse, so the set can be smaller than the argument count.
        switch (items.length) {
            case 0:
                // Empty and single-item results are the library's immutable sets rather than
                // wrapped array sets.
                return Collections.emptySet();
            case 1:
                return Collections.singleton(items[0]);
            case 2: {
                Set<T> set = newSet(2);
                set.add(items[0]);
                set.add(items[1]);
                return Collections.unmodifiableSet(set);
            }
            case 3:
                return zza(items[0], items[1], items[2]);
            case 4: {
                Set<T> set = newSet(4);
                set.add(items[0]);
                set.add(items[1]);
                set.add(items[2]);
                set.add(items[3]);
                return Collections.unmodifiableSet(set);
            }
            default:
                Set<T> set = newSet(items.length);
                Collections.addAll(set, items);
                return Collections.unmodifiableSet(set);
        }
    }
    
    /**
     * Returns an unmodifiable {@link Set} holding the provided items.
     */
    public static <T> Set<T> zza(T item1, T item2, T item3) {
        Set<T> set = newSet(3);
        set.add(item1);
        set.add(item2);
        set.add(item3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Returns an unmodifiable {@link Map} holding the three provided keys and values.
     */
    public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2, K key3, V value3) {
        Map<K, V> map = newMap(3);
        // A repeated key keeps the value put last, so the map can hold fewer than three entries.
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Returns an unmodifiable {@link Map} holding the six provided keys and values.
     */
    public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2, K key3,
            V value3, K key4, V value4, K key5, V value5, K key6, V value6) {
        Map<K, V> map = newMap(6);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        map.put(key4, value4);
        map.put(key5, value5);
        map.put(key6, value6);
        return Collections.unmodifiableMap(map);
    }

    // Array-backed set for small sizes, hash set otherwise.
    private static <T> Set<T> newSet(int numElements) {
        // ArraySet keeps its items in plain arrays, which is compact for small counts, and is
        // sized here to hold every item without growing.
        if (numElements <= 256) {
            return new ArraySet<>(numElements);
        }
        // A load factor of 1.0 with capacity equal to the count lets every item fit without a
        // rehash.
        return new HashSet<>(numElements, 1.0F);
    }
    
    // Array-backed map for small sizes, hash map otherwise.
    private static <K, V> Map<K, V> newMap(int numElements) {
        if (numElements <= 256) {
            return new ArrayMap<>(numElements);
        }
        return new HashMap<>(numElements, 1.0F);
    }
}
