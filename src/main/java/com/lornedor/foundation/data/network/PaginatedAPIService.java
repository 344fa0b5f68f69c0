/*
 * Service base whose subclasses load the first page and the following pages, returning a Resource
 * directly through the given Retrofit.
 */
package com.lornedor.foundation.data.network;

import com.lornedor.foundation.data.network.entity.Resource;

import java.util.List;

import retrofit2.Retrofit;

public abstract class PaginatedAPIService extends APIService {

    public PaginatedAPIService(List endpoints) {
        super(endpoints);
    }

    public abstract Resource fetchFirstPage(Retrofit retrofit);
    public abstract Resource fetchNextPage(Retrofit retrofit);
}
