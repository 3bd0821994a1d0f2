/*
 * Holds an API key and tenant without validation; the key requests SSO tokens, and the tenant
 * fills TENANTID headers and report URLs.
 */
package com.norriria.reportium.connection;

public class Connection {

    private String apiKey;
    private String tenant;

    public Connection(String apiKey, String tenant) {
        this.apiKey = apiKey;
        this.tenant = tenant;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getTenant() {
        return tenant;
    }
}
