/*
 * Unchecked base exception of the library. HttpClient wraps I/O failures in it with the cause
 * kept, and BadRequestException extends it.
 */
package com.norriria.reportium.exception;

public class ReportiumException extends RuntimeException {

    public ReportiumException(String message) {
        super(message);
    }

    public ReportiumException(String message, Throwable cause) {
        super(message, cause);
    }
}
