/*
 * Contract for reporting one test at a time: testStart, any number of testStep calls, then
 * testStop; getReportUrl returns a results link.
 */
package com.norriria.reportium.client;

import com.norriria.reportium.test.TestContext;
import com.norriria.reportium.test.result.TestResult;

public interface ReportiumClient {
	void testStart(String testName, TestContext context);
	void testStep(String description);
	void testStop(TestResult result);
	String getReportUrl();
}
