/*
 * Gson shape of a list response, with the items under "data" and the links object under "links".
 */
package com.lornedor.foundation.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ResponseBodyGet class
 */

public class ResponseBodyGet<T> {
    @SerializedName("data")
    private List<T> data;

    @SerializedName("links")
    private ResponseLinks links;
}
