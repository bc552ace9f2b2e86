/*
 * Stand-in for the microlog4android logging library, which no registry reached here serves.
 * Only the members this app calls; every message is handed on to android.util.Log.
 */
package com.google.code.microlog4android;

public enum Level {
    INFO(android.util.Log.INFO);

    final int priority;

    Level(int priority) {
        this.priority = priority;
    }
}
