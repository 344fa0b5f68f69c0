// Stand-in for com.huawei.hms.common.ApiException (Huawei HMS Core SDK, which no Maven registry
// serves). Thrown by the HmsInstanceId stand-in when a token cannot be given.
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
    }
}
