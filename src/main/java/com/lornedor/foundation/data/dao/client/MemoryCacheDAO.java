/*
 * Process-wide in-memory cache of Resource objects, reached through getInstance. Entries are keyed
 * by the canonical class name of each resource's data, so the cache keeps one entry per data type.
 */
package com.lornedor.foundation.data.dao.client;

import com.lornedor.foundation.data.network.entity.Resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCacheDAO implements DAO {

    private static MemoryCacheDAO instance;

    public static MemoryCacheDAO getInstance() {
        if (instance == null) {
            instance = new MemoryCacheDAO();
        }
        return instance;
    }

    private Map cache=null;

    private MemoryCacheDAO() {
        initCache();
    }


    private String keyOf(Object o) {
        return o.getClass().getCanonicalName();
    }

    private void initCache() {
        // The map is synchronized, and 50 is only its starting capacity, not a size limit.
        cache = Collections.synchronizedMap(new HashMap(50));
    }

    @Override
    public void store(Resource resource) {
        // A later resource whose data has the same class replaces the earlier one under the same
        // key.
        cache.put(keyOf(resource.getData()), resource);
    }

    @Override
    public boolean contains(String key) {
        return cache.containsKey(key);
    }



    public void clear() {
        // Clearing swaps in a new empty map rather than emptying the old one.
        initCache();
    }

    @Override
    public Object get(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        return null;
    }


}
