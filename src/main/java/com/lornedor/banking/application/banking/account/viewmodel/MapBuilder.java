package com.lornedor.banking.application.banking.account.viewmodel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a read-only map from entries, keeping their order. Unlike Map.ofEntries it accepts null
 * values; a later entry with the same key replaces an earlier one.
 */
public final class MapBuilder
{
    private MapBuilder() {}

    public static Map ofEntries( final Map.Entry[] entries )
    {
        final Map map = new LinkedHashMap();
        for ( final Map.Entry entry : entries )
        {
            map.put( entry.getKey(), entry.getValue() );
        }
        return Collections.unmodifiableMap( map );
    }
}
