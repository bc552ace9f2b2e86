/*
 * Stand-in for the microlog4android logging library, which no registry reached here serves.
 * Only the members this app calls; every message is handed on to android.util.Log.
 */
package com.google.code.microlog4android;

public class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void log(Level level, Object message) {
        android.util.Log.println(level.priority, tag, String.valueOf(message));
    }
}
