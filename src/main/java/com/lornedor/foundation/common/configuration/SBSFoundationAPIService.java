package com.lornedor.foundation.common.configuration;

import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.common.base.SingleLiveEvent;

import retrofit2.Retrofit;

/**
 * Only getServiceName is required. Both live-data factories throw UnsupportedOperationException
 * unless an implementation overrides the one it is asked for.
 */
public interface SBSFoundationAPIService {
    /**
     * Creates the liveData for the event associated to this service
     *
     * @param retrofit  the retrofit instance
     * @param liveData  the liveData related to the event
     * @param onEndCall the single live event passed along
     * @return the liveData
     */
    default MutableLiveData createEventLiveData(Retrofit retrofit, MutableLiveData liveData, SingleLiveEvent onEndCall) {
        // A service used for event live data must override this, or the call fails at runtime.
        throw new UnsupportedOperationException("you need to override this method");
    }

    /**
     * Creates the event legacy liveData
     *
     * @param retrofit the retrofit instance
     * @param liveData the liveData related to the event
     * @return the liveData
     */
    default MutableLiveData createLegacyLiveData(Retrofit retrofit, MutableLiveData liveData) {
        throw new UnsupportedOperationException("legacy methods");
    }

    /**
     * Returns the service name
     *
     * @return the service name
     */
    String getServiceName();
}
