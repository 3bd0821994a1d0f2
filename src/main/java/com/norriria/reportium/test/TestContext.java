/*
 * Holds one test's tags as a fixed-size Arrays.asList list; passing no tags gives an empty list.
 * PerfectoReportiumClient sends these after the context's tags.
 */
package com.norriria.reportium.test;

import java.util.Arrays;
import java.util.List;

public class TestContext {

    private final List<String> testExecutionTags;

    public TestContext(String... testExecutionTags) {
        this.testExecutionTags = Arrays.asList(testExecutionTags);
    }

    public List<String> getTestExecutionTags() {
        return testExecutionTags;
    }
}
