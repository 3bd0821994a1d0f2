/*
 * Holds the status code, reason phrase and body of one HTTP response, filled once by
 * HttpClient.execute after reading. The body is null when the response had no entity.
 */
package com.norriria.reportium.dal.http;

public class HttpResponse {

    private final int status;
    private final String statusReason;
    private final String body;

    public HttpResponse(int status, String statusReason, String body) {
        this.status = status;
        this.statusReason = statusReason;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public String getBody() {
        return body;
    }
}
