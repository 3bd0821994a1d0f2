/*
 * Reports test executions to a REST server over HTTP. Construction resolves the server URIs and
 * fetches an SSO access token once. Every later request sends that token as a bearer header,
 * together with a tenant header. testStart posts a TestExecution and stores the returned id, and
 * testStep and testStop build their URIs from that id, so testStart must run first and each client
 * tracks one test at a time. Responses pass through validateResponse before Gson parses them;
 * getReportUrl makes no request.
 */
package com.norriria.reportium.client;

import com.google.gson.Gson;
import com.norriria.reportium.connection.Connection;
import com.norriria.reportium.connection.SsoTokenProducer;
import com.norriria.reportium.dal.http.HttpClient;
import com.norriria.reportium.dal.http.HttpResponse;
import com.norriria.reportium.exception.BadRequestException;
import com.norriria.reportium.exception.ReportiumException;
import com.norriria.reportium.model.ExecutionContext;
import com.norriria.reportium.model.TestExecution;
import com.norriria.reportium.model.TestExecutionStep;
import com.norriria.reportium.model.response.Entity;
import com.norriria.reportium.test.TestContext;
import com.norriria.reportium.test.result.TestResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class ReportiumClientImpl implements ReportiumClient {
    private final ExecutionContext executionContext;
    private final URI reportingServer;
    private final HttpClient httpClient = HttpClient.getInstance();
    private final Connection connection;
    private final Gson gson = new Gson();
    /**
     * Id returned by the most recent testStart; null until then, and replaced by each new
     * testStart.
     */
    private String currentTestId;
    /**
     * Assigned in the constructor; protected so InternalReportiumClient can expose it.
     */
    protected String ssoToken;
    
    private static final String TESTS_PATH = "/test-execution-management-webapp/rest/v1/test-execution-management/";
    private static final String STEPS_PATH = "/test-execution-management-webapp/rest/v1/test-execution-management/%s/steps/";
    private static final String AUTHORIZATION_HEADER_NAME = "Authorization";
    private static final String AUTHORIZATION_HEADER_VALUE = "Bearer %s";
    private static final String TENANT_ID_HEADER_NAME = "TENANTID";

    protected ReportiumClientImpl(Connection connection, ExecutionContext executionContext)
            throws URISyntaxException {
        // Either system property, when set, overrides its fixed default; a malformed value throws
        // URISyntaxException.
        this(connection, executionContext,
                new URI(System.getProperty("reportium.reportingServer", "https://reporting.vendor.example")),
                new URI(System.getProperty("reportium.ssoServer", "https://auth.vendor.example")));
    }

    protected ReportiumClientImpl(Connection connection, ExecutionContext executionContext, URI reportingServer, 
    		URI ssoServer) {
    	// connection.getApiKey() runs before the null check in the next constructor, so a null
    	// connection throws NullPointerException here instead of the Validate message.
    	this(connection, executionContext, reportingServer, new SsoTokenProducer(ssoServer, connection.getApiKey(), connection.getTenant()));
    }
    
    protected ReportiumClientImpl(Connection connection, ExecutionContext executionContext, URI reportingServer, SsoTokenProducer ssoTokenProducer) {
        Validate.notNull(connection, "Connection can't be null");
        Validate.notNull(executionContext, "executionContext can't be null");
        this.connection = connection;
        this.executionContext = executionContext;
        this.reportingServer = reportingServer;
        // Construction waits for the token request, so any ReportiumException from getToken makes
        // the client fail to construct.
        this.ssoToken = ssoTokenProducer.getToken();
    }

    @Override
    public void testStart(String name, TestContext context) {
        TestExecution testExecution = new TestExecution();
        testExecution.setName(name);
        testExecution.setExternalId(executionContext.getExternalId());
        testExecution.setPlatforms(executionContext.getPlatforms());
        testExecution.setJob(executionContext.getJob());
        testExecution.setProject(executionContext.getProject());
        // Copies the context tags so that addAll leaves the ExecutionContext's list unchanged;
        // context tags come first, test tags follow, and duplicates are kept.
        List<String> tags = new ArrayList<>(executionContext.getContextTags());
        tags.addAll(context.getTestExecutionTags());
        testExecution.setTags(tags);
        Entity entity =
                executePost(reportingServer.resolve(TESTS_PATH), testExecution);
        // testStep and testStop later insert this id into their request paths.
        currentTestId = entity.getId();

    }

    @Override
    public void testStep(String description) {
        TestExecutionStep testExecutionStep = new TestExecutionStep();
        testExecutionStep.setDescription(description);
        // With id abc, the path becomes .../test-execution-management/abc/steps/.
        executePost(reportingServer.resolve(
                String.format(STEPS_PATH, currentTestId)), testExecutionStep);
    }

    @Override
    public void testStop(TestResult testResult) {
        // PUT to .../test-execution-management/<id>; the parsed response entity is discarded.
        executePut(reportingServer.resolve(TESTS_PATH + currentTestId),
                testResult);
    }

    @Override
    public String getReportUrl() {
        // Unlike the REST calls, this keeps the server URI's own path and only appends query
        // parameters.
        URIBuilder reportUrlBuilder = new URIBuilder(reportingServer);
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("TENANTID", connection.getTenant()));
        String externalId = executionContext.getExternalId();
        if (externalId != null) {
            // The external id always takes index 0.
            parameters.add(new BasicNameValuePair(createParamName("externalId",
                    0), externalId));
        }
        int i = 0;
        // Only execution-context tags are added here, not per-test tags. Null tags are skipped
        // without using an index, so tags [a, null, b] give tags[0]=a and tags[1]=b.
        for (String tag : executionContext.getContextTags()) {
            if (tag != null) {
                parameters.add(new BasicNameValuePair(createParamName("tags",
                        i), tag));
                i++;
            }
        }
        reportUrlBuilder.addParameters(parameters);
        try {
            return reportUrlBuilder.build().toString();
        } catch (URISyntaxException e) {
            throw new ReportiumException("Failed to create report URL", e);
        }
    }



    private String createParamName(String paramName, int index) {
        return paramName + "[" + index + "]";
    }

    /**
     * Builds "Bearer <token>" from the cached ssoToken on every request.
     */
    private Header createSsoHeader() {
        return new BasicHeader(AUTHORIZATION_HEADER_NAME, String.format(
                AUTHORIZATION_HEADER_VALUE, ssoToken));
    }

    private Header createTenantIdHeader() {
        return new BasicHeader(TENANT_ID_HEADER_NAME, connection.getTenant());
    }

    private Entity executePost(URI uri, Object request) {
        HttpResponse httpResponse =
                httpClient.post(uri, request, createSsoHeader(), createTenantIdHeader());
        // Checks the status before parsing, so an error body never reaches Gson.
        validateResponse(uri, httpResponse);
        return gson.fromJson(httpResponse.getBody(), Entity.class);

    }

    private Entity executePut(URI uri, Object request) {
        HttpResponse httpResponse =
                httpClient.put(uri, request, createSsoHeader(), createTenantIdHeader());
        validateResponse(uri, httpResponse);
        return gson.fromJson(httpResponse.getBody(), Entity.class);
    }
    
   

    // 4xx responses are reported as bad requests, other failures as general errors
    private void validateResponse(URI uri, HttpResponse httpResponse) {
        int httpResponseStatus = httpResponse.getStatus();
        // 404 throws BadRequestException; 302 and 503 fall to the next branch and throw
        // ReportiumException; 200 or 201 returns normally.
        if (httpResponseStatus >= HttpStatus.SC_BAD_REQUEST
                && httpResponseStatus < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            throw new BadRequestException("Call to  " + uri + " failed with status "
                    + httpResponseStatus + " " + httpResponse.getBody());
        } else if (httpResponseStatus >= HttpStatus.SC_MULTIPLE_CHOICES) {
            throw new ReportiumException("Call to  " + uri + " failed with status "
                    + httpResponseStatus + " " + httpResponse.getBody());
        }
    }
}
