package com.norriria.reportium.exception;

/**
 * The server answered with a 4xx status.
 */
public class BadRequestException extends ReportiumException {

    public BadRequestException(String message) {
        super(message);
    }
}
