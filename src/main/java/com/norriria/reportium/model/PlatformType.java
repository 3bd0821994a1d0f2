/*
 * Declares a fixed set of two platform constants, MOBILE and WEB.
 */
package com.norriria.reportium.model;

public enum PlatformType {
    MOBILE,
    WEB,
}
