/*
 * Fetches API resources into a MutableLiveData, optionally serving them first from the
 * process-wide MemoryCacheDAO. fetch checks the cache unless the policy is NO_CACHE. On a miss it
 * registers an observer that hands each later value to Resource.save, then starts the network load
 * with Resource.load into the same live data. The observer is attached before loading so that the
 * network result is also cached.
 */
package com.lornedor.foundation.data.network;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lornedor.foundation.common.base.SingleLiveEvent;
import com.lornedor.foundation.common.configuration.SBSFoundationAPIService;
import com.lornedor.foundation.data.Repository;
import com.lornedor.foundation.data.dao.client.DAO;
import com.lornedor.foundation.data.dao.client.MemoryCacheDAO;
import com.lornedor.foundation.data.network.client.NetworkClientManager;
import com.lornedor.foundation.data.network.entity.Resource;

import retrofit2.Retrofit;

public class NetworkRepository implements Repository {

    /**
     * In fetch, TIMEOUT_EXPIRATION and ALWAYS_CACHE behave the same; only NO_CACHE skips both the
     * cache read and the cache-saving observer.
     */
    public enum CACHE_POLICY {
        TIMEOUT_EXPIRATION,
        NO_CACHE,
        ALWAYS_CACHE;
    }

    protected Retrofit retrofit;

    /**
     * This is the shared singleton, so every repository instance reads and writes the same
     * in-memory entries.
     */
    private DAO cache;

    public NetworkRepository() {
        retrofit = NetworkClientManager.getDefaultRetrofit();
        cache = MemoryCacheDAO.getInstance();
    }

    public NetworkRepository(Retrofit retrofit) {
        this.retrofit = retrofit;
        cache = MemoryCacheDAO.getInstance();
    }

    public void fetchWithService(LifecycleOwner viewLifecycleOwner, SBSFoundationAPIService service, MutableLiveData resourceLiveData, SingleLiveEvent errorLiveData) {
        // Unlike fetch, this always consults the cache whatever the policy, and it passes the
        // owner directly to observe with no observeForever fallback.
        Resource.STATUS status =  Resource.loadFromCache(cache, service.getServiceName(), resourceLiveData);
        if(status!=Resource.STATUS.LOADED_FROM_CACHE) {
            resourceLiveData.observe(viewLifecycleOwner, this::cacheUpdatedResult);
            Resource.load(retrofit, service, resourceLiveData, errorLiveData);
        }
    }

    public void fetch(LifecycleOwner viewLifecycleOwner, APIService service, MutableLiveData resourceLiveData, SingleLiveEvent errorLiveData , CACHE_POLICY policyName) {
        Resource.STATUS status = Resource.STATUS.LOADING;
        // Caching needs the service name as its lookup key, so any policy other than NO_CACHE
        // throws here, before any load, when no service class is set.
        if(policyName != CACHE_POLICY.NO_CACHE && service.getServiceName()==null)
            throw new UnsupportedOperationException("non valid values. If cache is used it is needed to specify classNameEntity");

        if(policyName != CACHE_POLICY.NO_CACHE){
            status = Resource.loadFromCache(cache, service.getServiceName(), resourceLiveData);
        }
        // Not served from cache: load from network
        if(status != Resource.STATUS.LOADED_FROM_CACHE) {
            // Each call adds a new observer, so repeated fetches on the same live data save each
            // value once per observer. Without a lifecycle owner, observeForever keeps the
            // observer attached.
            if (policyName == CACHE_POLICY.ALWAYS_CACHE || policyName == CACHE_POLICY.TIMEOUT_EXPIRATION){
                if(viewLifecycleOwner!=null)
                    resourceLiveData.observe(viewLifecycleOwner, createObserver());
                else resourceLiveData.observeForever(createObserver());
            }

            Resource.load(retrofit, service, resourceLiveData, errorLiveData);
        }
    }

    public void fetchWithoutEvent(LifecycleOwner viewLifecycleOwner, APIService service, MutableLiveData resourceLiveData, CACHE_POLICY policyName) {
        // This is the same as fetch but passes no error event to the load.
        fetch(viewLifecycleOwner,service,resourceLiveData,null,policyName);
    }


    private Observer createObserver(){
        // Each call returns a fresh lambda instance rather than reusing one observer.
        return (object) -> cacheObservedResult(object);
    }

    private void cacheObservedResult(Object object) {
        Resource.save(cache,object);
    }

    private void cacheUpdatedResult(Object object) {
        Resource.save(cache,object);
    }
}
