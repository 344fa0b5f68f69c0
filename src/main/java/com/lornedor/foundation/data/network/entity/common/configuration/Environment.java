/*
 * Describes one server environment by name, description, base URL and timeout, all fixed at
 * construction. The constructor takes description before url, and only url, timeout and name can
 * be read back.
 */
package com.lornedor.foundation.data.network.entity.common.configuration;

public class Environment {
    private String name;
    private String url;
    private int timeout;
    private String description;

    public Environment(String name, String description, String url, int timeout) {
        this.name = name;
        this.url = url;
        this.timeout = timeout;
        this.description = description;
    }

    public String getUrl() {
        return this.url;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getName() {
        return this.name;
    }
}
