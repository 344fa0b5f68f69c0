package com.lornedor.foundation.data.dao.client;

import com.lornedor.foundation.data.network.entity.Resource;

/**
 * store derives its key from the resource, so lookups must use that same derived key.
 */
public interface DAO {
    /**
     * Store object in a cache indexed by the key of the container {@link com.lornedor.foundation.data.network.entity.Resource}
     * @param resource a valid container completely filled
     */
    void store(Resource resource);

    /**
     * A simple predicate used to identify if exists the required key
     */
    boolean contains(String key);


    /**
     * Returns the entry stored under key.
     */
    Object get(String key);
}
