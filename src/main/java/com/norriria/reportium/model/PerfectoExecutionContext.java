/*
 * Adds the WebDriver to ExecutionContext; PerfectoReportiumClient sends every command through this
 * driver's session. The driver must also be a JavascriptExecutor, or the first command fails with
 * ClassCastException.
 */
package com.norriria.reportium.model;

import java.util.List;

import org.openqa.selenium.WebDriver;

/**
 * An execution context that reports through a WebDriver session.
 */
public class PerfectoExecutionContext extends ExecutionContext {

    private final WebDriver webdriver;

    public PerfectoExecutionContext(WebDriver webdriver, String externalId,
            List<PlatformType> platforms, String job, String project, String... contextTags) {
        super(externalId, platforms, job, project, contextTags);
        this.webdriver = webdriver;
    }

    public WebDriver getWebdriver() {
        return webdriver;
    }
}
