/*
 * Implements ReportiumClient by turning each call into a named reportium: script with a parameter
 * map, run through executeScript on the context's WebDriver. Only testStart carries the execution
 * details. Steps and the stop send only their own data over the same session, and getReportUrl is
 * the only call whose script result is used.
 */
package com.norriria.reportium.client;

import com.norriria.reportium.model.PerfectoExecutionContext;
import com.norriria.reportium.model.PlatformType;
import com.norriria.reportium.test.TestContext;
import com.norriria.reportium.test.result.TestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.JavascriptExecutor;

/**
 * Sends each call as a command through the context's WebDriver session.
 */
public class PerfectoReportiumClient implements ReportiumClient {

    private final PerfectoExecutionContext context;

    public PerfectoReportiumClient(PerfectoExecutionContext context) {
        this.context = context;
    }

    @Override
    public void testStart(String testName, TestContext testContext) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", testName);
        params.put("externalId", context.getExternalId());
        List<String> platforms = new ArrayList<>();
        // Platforms are sent as enum constant names, for example ["MOBILE"].
        for (PlatformType platform : context.getPlatforms()) {
            platforms.add(platform.name());
        }
        params.put("platforms", platforms);
        params.put("job", context.getJob());
        params.put("project", context.getProject());
        // The copy is needed because getContextTags returns a fixed-size Arrays.asList list, which
        // would reject addAll. Context tags come first and duplicates are kept: ctx plus smoke
        // gives [ctx, smoke].
        List<String> tags = new ArrayList<>(context.getContextTags());
        tags.addAll(testContext.getTestExecutionTags());
        params.put("tags", tags);
        execute("reportium:testStart", params);
    }

    @Override
    public void testStep(String description) {
        Map<String, Object> params = new HashMap<>();
        params.put("description", description);
        execute("reportium:testStep", params);
    }

    @Override
    public void testStop(TestResult result) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", result.isSuccess());
        // For a passed result this is null, and the HashMap keeps the null entry.
        params.put("failureReason", result.getFailureReason());
        execute("reportium:testStop", params);
    }

    @Override
    public String getReportUrl() {
        // A null script result gives null. A result that is not a String throws
        // ClassCastException.
        return (String) execute("reportium:getReportUrl", new HashMap<>());
    }

    private Object execute(String command, Map<String, Object> params) {
        // Throws ClassCastException if the driver is not a JavascriptExecutor; RemoteWebDriver is
        // one.
        return ((JavascriptExecutor) context.getWebdriver()).executeScript(command, params);
    }
}
