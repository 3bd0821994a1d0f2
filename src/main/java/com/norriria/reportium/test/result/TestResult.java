/*
 * The private constructor means results come only from passed and failed. passed always has a null
 * reason, while failed keeps whatever it is given, including null. PerfectoReportiumClient sends
 * the reason even for a passed result, so the null goes out too.
 */
package com.norriria.reportium.test.result;

/**
 * The outcome of a test: passed, or failed with a reason.
 */
public class TestResult {

    private final boolean success;
    private final String failureReason;

    private TestResult(boolean success, String failureReason) {
        this.success = success;
        this.failureReason = failureReason;
    }

    public static TestResult passed() {
        return new TestResult(true, null);
    }

    public static TestResult failed(String failureReason) {
        return new TestResult(false, failureReason);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
