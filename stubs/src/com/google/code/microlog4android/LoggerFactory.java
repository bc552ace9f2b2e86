/*
 * Stand-in for the microlog4android logging library, which no registry reached here serves.
 * Only the members this app calls; the logger is tagged with the calling class's simple name.
 */
package com.google.code.microlog4android;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger() {
        String caller = new Throwable().getStackTrace()[1].getClassName();
        return new Logger(caller.substring(caller.lastIndexOf('.') + 1));
    }
}
