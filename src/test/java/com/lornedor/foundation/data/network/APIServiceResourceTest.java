/*
 * Checks how `APIService` turns Retrofit responses and failures into `Resource` objects, how the
 * LiveData observe-and-transform helper treats a loaded value, and how `Resource` handles cache
 * lookup and expiry. A nested subclass reaches `toResource` without making any request; it passes
 * null to its super constructor. A map-backed DAO supplies cache entries by key. Assertions cover
 * status, data, error code and the `SBSFoundationException` carried in the error.
 */
package com.lornedor.foundation.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.common.base.SingleLiveEvent;
import com.lornedor.foundation.data.ResourceActionsWrapped;
import com.lornedor.foundation.data.ResourceExtensionsKt;
import com.lornedor.foundation.data.dao.client.DAO;
import com.lornedor.foundation.data.network.entity.Resource;
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/**
 * The network Resource paths the endpoints rest on: responses to resources, failures to offline
 * errors, and the cache lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class APIServiceResourceTest {

    /**
     * Exists to reach `toResource` through `resourceOf`; no request is ever sent, so the
     * constructor argument is null.
     */
    private static class TestService extends APIService {
        TestService() {
            super(null);
        }

        Resource resourceOf(Response response) {
            return toResource(response);
        }
    }

    private final TestService service = new TestService();

    @Test
    public void successfulResponseCarriesItsBody() {
        // A 200 success yields `LOADED_FROM_NETWORK` with the body as data. The HTTP code still
        // goes into `errorCode` (200), and the error stays null.
        Resource resource = service.resourceOf(Response.success("body"));
        assertEquals(Resource.STATUS.LOADED_FROM_NETWORK, resource.getStatus());
        assertEquals("body", resource.getData());
        assertEquals(200, resource.getErrorCode());
        assertNull(resource.getError());
    }

    @Test
    public void observingAndTransformingKeepsALoadedResult() {
        // The activity is the lifecycle owner; `setup()` takes it to resumed, so the observer
        // registered below is active.
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        MutableLiveData<Resource<String>> liveData = new MutableLiveData<>();
        Resource<String> loaded = new Resource<>();
        loaded.setStatus(Resource.STATUS.LOADED_FROM_NETWORK);
        liveData.setValue(loaded);
        // The success action ignores its data and returns Unit. The transform is the identity
        // function, so any change to the value would come from the helper itself.
        ResourceExtensionsKt.observeAndTransformResource(liveData, owner, new ResourceActionsWrapped<String>(
                owner, data -> Unit.INSTANCE, null, null, null, null, null, null), data -> data);
        // Idling the main looper delivers the current value to the observer. `liveData` must still
        // hold the very same `Resource` instance afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loaded, liveData.getValue());
    }

    @Test
    public void noContentIsLoadedWithoutData() {
        // A 204 with a null body still counts as loaded: data is null and 204 is kept as the code.
        Resource resource = service.resourceOf(Response.success(204, null));
        assertEquals(Resource.STATUS.LOADED_FROM_NETWORK, resource.getStatus());
        assertNull(resource.getData());
        assertEquals(204, resource.getErrorCode());
    }

    @Test
    public void httpErrorBecomesFoundationException() {
        // An empty JSON error body is enough here. The exception carries status 500, and its
        // action is `INTERNAL_SERVER_ERROR`.
        ResponseBody body = ResponseBody.create("", MediaType.get("application/json"));
        Resource resource = service.resourceOf(Response.error(500, body));
        assertEquals(Resource.STATUS.ERROR, resource.getStatus());
        assertEquals(500, resource.getErrorCode());
        SBSFoundationException error = (SBSFoundationException) resource.getError();
        assertEquals(500, error.getStatusCode());
        assertEquals(SBSFoundationException.ACTION.INTERNAL_SERVER_ERROR, error.getAction());
    }

    @Test
    public void missingResponseIsAnErrorWithoutCode() {
        // With no response at all, both the resource's code and the exception's status code are 0.
        Resource resource = service.toErrorResource(null);
        assertEquals(Resource.STATUS.ERROR, resource.getStatus());
        assertEquals(0, resource.getErrorCode());
        assertEquals(0, ((SBSFoundationException) resource.getError()).getStatusCode());
    }

    @Test
    public void timeoutIsReportedOfflineOnDataAndEvent() {
        MutableLiveData<Resource> data = new MutableLiveData<>();
        SingleLiveEvent<Object> event = new SingleLiveEvent<>();
        // A timeout is reported in two places. `data` gets an `OFFLINE_ERROR` resource whose
        // exception has status 900 and action `SOCKET_TIMEOUT`. The same exception object is set
        // on the event.
        service.onFailure(new SocketTimeoutException("timeout"), data, event);

        Resource resource = data.getValue();
        assertEquals(Resource.STATUS.OFFLINE_ERROR, resource.getStatus());
        SBSFoundationException error = (SBSFoundationException) resource.getError();
        assertEquals(900, error.getStatusCode());
        assertEquals(SBSFoundationException.ACTION.SOCKET_TIMEOUT, error.getAction());
        assertSame(error, event.getValue());
    }

    @Test
    public void freshCacheEntryIsServedFromCache() {
        Resource<String> cached = new Resource<>();
        cached.setData("cached");
        cached.setStatus(Resource.STATUS.LOADED_FROM_NETWORK);
        MapDAO dao = new MapDAO();
        // Put straight into the map under "key" rather than through `store`, which would key it by
        // the text of its data ("cached").
        dao.entries.put("key", cached);
        MutableLiveData<Resource> liveData = new MutableLiveData<>();

        // A hit returns `LOADED_FROM_CACHE` and sets the cached object itself into `liveData`.
        // That object's status was `LOADED_FROM_NETWORK` and is now `LOADED_FROM_CACHE`, so the
        // lookup changes the cached instance.
        assertEquals(Resource.STATUS.LOADED_FROM_CACHE, Resource.loadFromCache(dao, "key", liveData));
        assertSame(cached, liveData.getValue());
        assertEquals(Resource.STATUS.LOADED_FROM_CACHE, liveData.getValue().getStatus());

        MutableLiveData<Resource> missing = new MutableLiveData<>();
        // A miss returns `LOADING` and leaves the LiveData untouched, still null.
        assertEquals(Resource.STATUS.LOADING, Resource.loadFromCache(dao, "other", missing));
        assertNull(missing.getValue());
    }

    @Test
    public void onlyResourcesWithDataExpire() {
        Resource<String> empty = new Resource<>();
        // A resource without data never expires, even with a lifetime of -1. One with data has not
        // exceeded a 60,000 ms lifetime yet but has exceeded -1, and `getEntity` returns its data.
        assertFalse(empty.isExpired(-1));
        Resource<String> filled = new Resource<>();
        filled.setData("value");
        assertFalse(filled.isExpired(60_000));
        assertTrue(filled.isExpired(-1));
        assertEquals("value", filled.getEntity());
    }

    private static class MapDAO implements DAO {
        final Map<String, Object> entries = new HashMap<>();

        @Override
        public void store(Resource resource) {
            // Keys each resource by `String.valueOf` of its data, so a resource with null data is
            // stored under "null". `contains` and `get` are plain map lookups on the same keys.
            entries.put(String.valueOf(resource.getData()), resource);
        }

        @Override
        public boolean contains(String key) {
            return entries.containsKey(key);
        }

        @Override
        public Object get(String key) {
            return entries.get(key);
        }
    }
}
