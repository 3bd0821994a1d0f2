/*
 * Implements ReportiumClient by writing one INFO line per call to a logger named after the class,
 * with no network calls and no state. LoggerReportiumClientTest matches these message texts
 * exactly.
 */
package com.norriria.reportium.client;

import com.norriria.reportium.test.TestContext;
import com.norriria.reportium.test.result.TestResult;

import java.util.logging.Logger;

/**
 * Logs each call instead of sending it anywhere.
 */
public class LoggerReportiumClient implements ReportiumClient {

    private static final Logger LOGGER = Logger.getLogger(LoggerReportiumClient.class.getName());

    @Override
    public void testStart(String testName, TestContext context) {
        LOGGER.info("testStart: " + testName + ", tags " + context.getTestExecutionTags());
    }

    @Override
    public void testStep(String description) {
        LOGGER.info("testStep: " + description);
    }

    @Override
    public void testStop(TestResult result) {
        // A passed result logs just "passed". A failed one adds its reason after a comma, for
        // example "failed, timeout".
        LOGGER.info("testStop: " + (result.isSuccess() ? "passed" : "failed, " + result.getFailureReason()));
    }

    @Override
    public String getReportUrl() {
        LOGGER.info("getReportUrl: none, calls are only logged");
        // Always null, so Example prints "Report URL: null" for this client.
        return null;
    }
}
