package com.lornedor.foundation.data.network.entity;

import androidx.lifecycle.MutableLiveData;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.lornedor.foundation.common.base.SingleLiveEvent;
import com.lornedor.foundation.common.configuration.SBSFoundationAPIService;
import com.lornedor.foundation.data.dao.client.DAO;
import com.lornedor.foundation.data.network.MutableDataEspressoObserver;

import java.util.Calendar;

import retrofit2.Retrofit;

/**
 * Resource class
 */

public class Resource<Entity> {
    /**
     * Every new Resource starts as LOADING; loadFromCache switches a fresh cached entry to
     * LOADED_FROM_CACHE.
     */
    public enum STATUS {
        LOADING,
        LOADED_FROM_NETWORK,
        LOADED_FROM_CACHE,
        ERROR,
        OFFLINE_ERROR
    }
    /**
     * Stays zero until setData is called; isExpired treats zero as never expiring.
     */
    private long timestamp;
    private STATUS status;
    private Entity data;
    private int errorCode;
    private Throwable error;

    /**
     * Shared by all resources; incrementIdlingResource does nothing while this is null.
     */
    private static CountingIdlingResource idlingResource;

    public Resource() {
        status = STATUS.LOADING;
    }

    /**
     * Retrieve Resource from the cache with a max validity time of 30 seconds.
     * Depending on it, this operation will return one of the following status: LOADING, FROM_CACHE.
     *
     * @param dao                     DAO object to load object from cache
     * @param cacheKey                unique key to identify the object stored in the cache
     * @param liveData                live data for the provided call
     * @return                        provisional status response of the current operation
     */
    public static STATUS loadFromCache(DAO dao, String cacheKey, MutableLiveData liveData) {
        // Stays LOADING on a miss or an expired entry. An expired entry is still posted to
        // liveData with its stored status, so only the returned value marks it as stale.
        STATUS status = STATUS.LOADING;

        if (dao.contains(cacheKey)) {
            // The DAO entry is cast to Resource; anything else stored under this key throws
            // ClassCastException.
            Resource cachedResource = (Resource) dao.get(cacheKey);
            // 30000 ms is 30 seconds. A resource whose data was never set has timestamp 0 and
            // always counts as fresh.
            if (!cachedResource.isExpired(30000L)) {
                status = STATUS.LOADED_FROM_CACHE;
                cachedResource.setStatus(status);
            }
            liveData.setValue(cachedResource);
        }

        return status;
    }

    /**
     * Load the data through the provided service, keeping the idling resource busy
     * until the live data is updated.
     *
     * @param retrofit                Retrofit client REST client
     * @param service                 SBSFoundationAPIService
     * @param liveData                live data for the provided call
     * @param event                   optional event, selects the event based loading when not null
     */
    public static void load(Retrofit retrofit, SBSFoundationAPIService service, MutableLiveData liveData, SingleLiveEvent event) {
        // The count rises before the observer is attached and the call starts, so there is no idle
        // gap between them.
        Resource.incrementIdlingResource();

        liveData.observeForever(MutableDataEspressoObserver.create(liveData, Resource.idlingResource));

        if(event != null){
            service.createEventLiveData(retrofit, liveData, event);
        }else {
            service.createLegacyLiveData(retrofit, liveData);
        }
    }

    /**
     * Save the provided object into the DAO cache
     *
     * @param dao     DAO object to store object in the cache
     * @param data    current response data object to be stored
     */
    public static void save(DAO dao, Object data) {
        // Only Resources carrying data reach the DAO. Other objects and empty results are silently
        // dropped.
        if (data instanceof Resource && ((Resource) data).getData() != null) {
            dao.store((Resource) data);
        }
    }

    /**
     * Get the object stored in this resource
     *
     * @return data object
     */
    public Entity getData() {
        return data;
    }

    /**
     * Same as getData: the entity this resource carries.
     */
    public Entity getEntity() {
        return data;
    }

    /**
     * Same as setData.
     */
    public void setEntity(Entity entity) {
        setData(entity);
    }

    /**
     * Get the current network request provision status
     *
     * @return current status provision (LOADING, LOADED_FROM_NETWORK, LOADED_FROM_CACHE, ERROR, OFFLINE_ERROR)
     */
    public STATUS getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Check if an object stored into this resource is eligible with the provided duration limit
     *
     * @param ms Duration millisecond limit compare with the timetamp of the object stored inside the resource
     * @return true if the time delta is greater than the provided param, false otherwise or when no data was set
     */
    public boolean isExpired(long ms) {
        // Zero means setData was never called, so such a resource is never reported as expired.
        if (timestamp == 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();

        // The comparison is strict: data stored at 1000 with ms 30000 is still valid at 31000 and
        // expired from 31001.
        return now > timestamp + ms;
    }

    public void setData(Entity data) {
        this.data = data;
        // Every call restarts the validity window, even when data is null.
        this.timestamp = Calendar.getInstance().getTimeInMillis();
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    private static void incrementIdlingResource() {
        if (Resource.idlingResource != null) {
            Resource.idlingResource.increment();
        }
    }
}
