/*
 * Captures the logger client's output by attaching a Handler to the logger with the client's class
 * name. It then runs start, one step, a failed stop, a passed stop and getReportUrl, and compares
 * the collected messages in order.
 */
package com.norriria.reportium.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norriria.reportium.test.TestContext;
import com.norriria.reportium.test.result.TestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LoggerReportiumClientTest {

    @Test
    void logsEachCallAndHasNoReport() {
        List<String> lines = new ArrayList<>();
        // getLogger with the same name returns the logger the client writes to, so the handler
        // sees its records.
        Logger logger = Logger.getLogger(LoggerReportiumClient.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // getMessage is the raw text with no level or timestamp, which is why exact
                // strings can be compared.
                lines.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(handler);
        ReportiumClient client = new ReportiumClientFactory().createLoggerClient();
        client.testStart("login", new TestContext("smoke"));
        client.testStep("open page");
        client.testStop(TestResult.failed("timeout"));
        // Two stops in a row are accepted because the logger client keeps no state between calls.
        client.testStop(TestResult.passed());
        assertNull(client.getReportUrl());
        // Removed before the assertion, so a failing assertion does not leave the handler on the
        // shared logger.
        logger.removeHandler(handler);
        assertEquals(List.of("testStart: login, tags [smoke]", "testStep: open page",
                "testStop: failed, timeout", "testStop: passed",
                "getReportUrl: none, calls are only logged"), lines);
    }
}
