/*
 * One-shot observer for Espresso tests. On the first value it detaches from the watched live data
 * and decrements the counting idling resource, which lets a test wait until data arrives.
 */
package com.lornedor.foundation.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.test.espresso.idling.CountingIdlingResource;

public class MutableDataEspressoObserver implements Observer {

    private MutableLiveData data;

    private CountingIdlingResource idlingResource;

    private MutableDataEspressoObserver(MutableLiveData data, CountingIdlingResource idlingResource) {
        this.data = data;
        this.idlingResource = idlingResource;
    }

    public static MutableDataEspressoObserver create(MutableLiveData data, CountingIdlingResource idlingResource) {
        return new MutableDataEspressoObserver(data, idlingResource);
    }

    @Override
    public void onChanged(Object o) {
        // Removing itself first means later values never decrement the resource again.
        data.removeObserver(this);
        if (idlingResource != null)
            idlingResource.decrement();
    }
}
