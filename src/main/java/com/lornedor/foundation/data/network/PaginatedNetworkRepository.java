/*
 * Repository bound to one paginated service that passes it the default Retrofit. This class keeps
 * no paging position of its own.
 */
package com.lornedor.foundation.data.network;

import com.lornedor.foundation.data.network.entity.Resource;

public class PaginatedNetworkRepository extends NetworkRepository {

    private PaginatedAPIService service;

    public PaginatedNetworkRepository(PaginatedAPIService service) {
        super();
        this.service = service;
    }

    public Resource loadFirstPage() {
        return service.fetchFirstPage(retrofit);
    }

    public Resource loadNextPage() {
        return service.fetchNextPage(retrofit);
    }
}
