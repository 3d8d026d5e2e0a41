/*
 * Log severities; the ordinal rises with severity.
 */
package com.galvilor.core.utils;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
