package com.lornedor.banking.application.banking.account.viewmodel;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapFactory
{
    /**
     * Wraps the single pair in a one-entry array and hands it to MapBuilder.ofEntries.
     */
    public static Map singletonMap( final Object key, final Object value )
    {
        return MapBuilder.ofEntries( new Map.Entry[] { new AbstractMap.SimpleEntry<>( key, value ) } );
    }
}
