/*
 * Builds a one-entry map by wrapping the key and value in a single SimpleEntry and handing it to
 * MapBuilder.ofEntries.
 */
package com.lornedor.banking.application.banking.account.viewmodel;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapFactory
{
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> singletonMap( final K key, final V value )
    {
        // The raw Map.Entry array leaves the result unchecked, so it is cast back to Map<K, V>.
        return (Map<K, V>) MapBuilder.ofEntries( new Map.Entry[] { new AbstractMap.SimpleEntry<>( key, value ) } );
    }
}
