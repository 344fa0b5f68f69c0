/*
 * Base class for Retrofit endpoint services that turn network outcomes into Resource values posted
 * on a MutableLiveData, with errors also sent to an optional SingleLiveEvent. Each Callback routes
 * a response through toResource, which marks codes 200 to 303 as loaded and anything else as an
 * error. A failure goes through handleFailure, which picks an offline or a generic error. Both
 * paths end in notifyError, which forwards only SBSFoundationException errors. getServiceName
 * exposes the canonical name of the class passed to setServiceClass, and NetworkRepository uses it
 * as the cache lookup key.
 */
package com.lornedor.foundation.data.network;

import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.R;
import com.lornedor.foundation.common.base.SingleLiveEvent;
import com.lornedor.foundation.common.configuration.SBSFoundationAPIService;
import com.lornedor.foundation.common.utils.SBSLogger;
import com.lornedor.foundation.data.network.client.NetworkClientManager;
import com.lornedor.foundation.data.network.entity.Resource;
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException;

import java.util.List;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class APIService implements SBSFoundationAPIService {

    private Class serviceClass;
    protected List endpoints;

    /**
     * Message resource ids given to SBSFoundationException: the first is used for responses
     * carrying an error body, the second when the response or its error body is null.
     */
    private int responseErrorMessageId = R.string.w;
    private int nullResponseMessageId = R.string.A;

    public APIService(List<Object> endpoints) {
        this.endpoints = endpoints;
    }

    /**
     * Shared by both callback factories. notifyError may be null, in which case errors reach only
     * the data live data.
     */
    private Callback buildCallback(MutableLiveData data, SingleLiveEvent notifyError) {

        return new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                APIService.this.onFailure(t, data, notifyError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // setValue must run on the main thread. The resource reaches data whether it is
                // loaded or an error, and any error also reaches notifyError.
                data.setValue(APIService.this.toResourceAndNotify(response, notifyError));
            }
        };
    }

    @Override
    public String getServiceName() {
        // This stays null until setServiceClass is called, and NetworkRepository.fetch rejects a
        // null name for any caching policy.
        if (serviceClass != null) {
            return serviceClass.getCanonicalName();
        }
        return null;
    }

    @Override
    public MutableLiveData createLegacyLiveData(Retrofit retrofit, MutableLiveData data) {
        // This always throws, so callers must use the callback factories instead.
        throw new UnsupportedOperationException("don't call this legacy method");
    }


    /**
     * Evaluates the failure and on a timeout or when no network is available it notifies the offline behavior
     */
    public Resource handleFailure(Throwable t, MutableLiveData data) {

        SBSLogger.instance.logException("APIService", "failure error is", t);

        Resource resource = new Resource<>();

        // A timeout is recognised only by a throwable message equal to "timeout", ignoring case;
        // other timeout messages fall through to the connectivity check.
        boolean socketTimeout = t.getMessage() != null && t.getMessage().equalsIgnoreCase("timeout");
        // Either a timeout or no connection according to NetworkMonitor yields OFFLINE_ERROR with
        // code 900 and the SOCKET_TIMEOUT action, even when the cause is lost connectivity.
        if (socketTimeout || !NetworkMonitor.instance.isConnected()) {
            resource.setStatus(Resource.STATUS.OFFLINE_ERROR);
            SBSFoundationException.ACTION action = SBSFoundationException.ACTION.SOCKET_TIMEOUT;
            resource.setError(new SBSFoundationException(900, action));
        } else {
            resource.setStatus(Resource.STATUS.ERROR);
            // Any other failure becomes a plain ERROR with code 0 and ACTION.NONE.
            resource.setError(new SBSFoundationException(0, SBSFoundationException.ACTION.NONE));
        }

        // The resource is both pushed to data and returned, so onFailure can also notify the error
        // event.
        data.setValue(resource);
        return resource;
    }

    public void onFailure(Throwable t, MutableLiveData data, SingleLiveEvent errorLiveData) {
        Resource resource = handleFailure(t, data);
        notifyError(resource, errorLiveData);
    }

    protected Callback createSimpleCallback(MutableLiveData data) {
        // A null event means failures and error responses reach only the data live data.
        return buildCallback(data, null);
    }

    public Callback createCallback(MutableLiveData data, SingleLiveEvent notifyError) {
        return buildCallback(data, notifyError);
    }

    public Resource toErrorResource(Response response) {
        Resource resource = new Resource<>();
        SBSFoundationException error;
        // With no response or no error body, the error uses code 0 and the null-response message,
        // and no error code is set on the resource.
        if (response == null || response.errorBody() == null) {
            error = new SBSFoundationException(0, null, nullResponseMessageId);
        } else {
            error = new SBSFoundationException(response.code(), response.errorBody(), responseErrorMessageId);
            resource.setErrorCode(response.code());
        }
        resource.setError(error);
        resource.setStatus(Resource.STATUS.ERROR);
        return resource;
    }

    protected Resource toResource(Response response) {
        // Codes 200 to 303 count as success, so a 303 redirect is also LOADED_FROM_NETWORK. For
        // example, a 204 with an empty body yields a loaded resource with no data and error code
        // 204, while a 404 goes to toErrorResource.
        if (response != null && response.code() >= 200 && response.code() <= 303) {
            Resource resource = new Resource<>();
            resource.setStatus(Resource.STATUS.LOADED_FROM_NETWORK);
            // The success code is stored in the error code field as well.
            resource.setErrorCode(response.code());
            if (response.body() != null) {
                try {
                    resource.setData(response.body());
                } catch (Exception e) {
                    // If setting the body throws, the success becomes an error resource. A
                    // successful Retrofit response has no error body, so this takes the
                    // null-response branch with code 0.
                    return toErrorResource(response);
                }
            }
            return resource;
        } else {
            return toErrorResource(response);
        }
    }

    protected Resource toResourceAndNotify(Response response, SingleLiveEvent notifyError) {
        Resource<Object> resource = toResource(response);
        notifyError(resource, notifyError);

        return resource;
    }

    public void notifyError(Resource resource, SingleLiveEvent notifyError) {
        // Nothing is sent when the event is null, the resource has no error, or the error is not
        // an SBSFoundationException. setValue again requires the main thread.
        if (notifyError != null && resource.getError() != null) {
            if (resource.getError() instanceof SBSFoundationException) {
                notifyError.setValue((SBSFoundationException) resource.getError());
            }
        }
    }

    protected String getAuthorizationHeader() {
        // The token comes from NetworkClientManager, so a token abc gives the header "Bearer abc".
        return buildBearer(NetworkClientManager.getToken());
    }

    protected String retrieveAndBuildTokenHeader() {
        return getAuthorizationHeader();
    }

    protected String buildBearer(String token) {
        return "Bearer " + token;
    }

    protected String getHeader(String header, Response response) {
        Headers headers = response.headers();
        // Returns null when the response has no headers or lacks the named header.
        if (headers != null && headers.get(header) != null) {
            return headers.get(header);
        }
        return null;
    }


    public void setServiceClass(Class serviceClass) {
        this.serviceClass = serviceClass;
    }
}
