/*
 * Wraps one shared Apache CloseableHttpClient behind a singleton. post and put turn any body into
 * JSON with Gson and attach the given headers, and postForm sends a ready-made form; all three end
 * in execute. execute reads the whole body as UTF-8 while the response is still open, so the
 * HttpResponse it returns stays usable after the connection is released. Callers decide what each
 * status means.
 */
package com.norriria.reportium.dal.http;

import com.google.gson.Gson;
import com.norriria.reportium.exception.ReportiumException;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests and returns the response whatever its status; only an I/O failure throws.
 */
public class HttpClient {

    /**
     * Created when the class loads, so every caller shares one connection pool and one Gson.
     */
    private static final HttpClient INSTANCE = new HttpClient();

    private final CloseableHttpClient client = HttpClients.createDefault();
    private final Gson gson = new Gson();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public HttpResponse post(URI uri, Object body, Header... headers) {
        return sendJson(new HttpPost(uri), body, headers);
    }

    public HttpResponse put(URI uri, Object body, Header... headers) {
        return sendJson(new HttpPut(uri), body, headers);
    }

    public HttpResponse postForm(URI uri, UrlEncodedFormEntity form) {
        HttpPost request = new HttpPost(uri);
        request.setEntity(form);
        return execute(request);
    }

    private HttpResponse sendJson(HttpEntityEnclosingRequestBase request, Object body, Header... headers) {
        // setHeaders replaces any existing headers. With no header arguments, the request carries
        // none of its own.
        request.setHeaders(headers);
        // gson.toJson(null) gives the text null, so a null body is sent as JSON null.
        request.setEntity(new StringEntity(gson.toJson(body), ContentType.APPLICATION_JSON));
        return execute(request);
    }

    private HttpResponse execute(HttpEntityEnclosingRequestBase request) {
        // try-with-resources closes the response only after the body has been read into a String,
        // which releases the connection.
        try (CloseableHttpResponse response = client.execute(request)) {
            // A response without an entity, such as a 204, gives a null body, not an empty string.
            String body = response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            return new HttpResponse(response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase(), body);
        } catch (IOException e) {
            // The IOException is kept as the cause; the factory test checks for it when the server
            // is down.
            throw new ReportiumException("Call to " + request.getURI() + " failed", e);
        }
    }
}
