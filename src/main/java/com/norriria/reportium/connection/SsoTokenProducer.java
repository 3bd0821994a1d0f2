/*
 * Exchanges an API key, sent as a refresh token, for an access token from an OpenID Connect token
 * endpoint. getToken resolves the tenant-specific endpoint, posts a UTF-8 form, and returns the
 * access token from a 2xx JSON reply. Every other outcome throws ReportiumException. Each call
 * sends a new request; nothing is cached here.
 */
package com.norriria.reportium.connection;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norriria.reportium.dal.http.HttpClient;
import com.norriria.reportium.dal.http.HttpResponse;
import com.norriria.reportium.exception.ReportiumException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SsoTokenProducer {

    private URI apiKeyServer;
    private String apiKey;
    private String tenantId;
    private final HttpClient httpClient = HttpClient.getInstance();
    private final Gson gson = new Gson();

    public SsoTokenProducer(URI apiKeyServer, String apiKey, String tenantId) {
        this.apiKeyServer = apiKeyServer;
        this.apiKey = apiKey;
        this.tenantId = tenantId;
    }

    @SuppressWarnings("unused")
    private static class GetTokenResponse {
        @SerializedName("access_token")
        private String accessToken;

        @SerializedName("error_description")
        private String errorDescription;

        String getAccessToken() {
            return accessToken;
        }

        String getErrorDescription() {
            return errorDescription;
        }
    }
    
    // Exchanges the API key (a refresh token) for an access token
    public String getToken() {
        // The leading slash replaces any path on the server URI; tenant t1 gives
        // /auth/realms/t1/protocol/openid-connect/token.
        URI resolvedUri = apiKeyServer.resolve(String.format(
                "/auth/realms/%s/protocol/openid-connect/token", tenantId));
        // A refresh_token grant: the API key goes in as the refresh token, with the fixed client
        // id reportium.
        List<? extends NameValuePair> formParams =
                Arrays.asList(new BasicNameValuePair("grant_type", "refresh_token"),
                        new BasicNameValuePair("client_id", "reportium"),
                        new BasicNameValuePair("refresh_token", apiKey));
        UrlEncodedFormEntity form;
        try {
            form = new UrlEncodedFormEntity(formParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ReportiumException("Failed getting access token from SSO server", e);
        }
        HttpResponse httpResponse = httpClient.postForm(resolvedUri, form);
        int statusCode = httpResponse.getStatus();
        // Any 2xx status counts as success; a 401, for example, goes to the else branch, which
        // reports the status reason and body.
        if (statusCode >= HttpStatus.SC_OK && statusCode <= 299) {
            GetTokenResponse getTokenResponse =
                    gson.fromJson(httpResponse.getBody(), GetTokenResponse.class);
            // Gson returns null for an empty body, so that case is reported with the raw body.
            if (getTokenResponse == null) {
                throw new ReportiumException(
                        "Failed getting access token from SSO server. Get token response body: "
                                + httpResponse.getBody());
            } else if (!StringUtils.isBlank(getTokenResponse.getErrorDescription())) {
                throw new ReportiumException("Failed getting access token from SSO server: "
                        + getTokenResponse.getErrorDescription());
            }
            // A 2xx reply without an access_token key returns null here.
            return getTokenResponse.getAccessToken();
        } else {
            throw new ReportiumException("Failed getting access token from SSO server. Reason: "
                    + httpResponse.getStatusReason() + " " + httpResponse.getBody());
        }
    }
    
    
}
