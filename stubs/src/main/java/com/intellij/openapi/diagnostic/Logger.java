// Stand-in of the host platform: a logger over java.util.logging.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger myLogger;

    private Logger(String category) {
        myLogger = java.util.logging.Logger.getLogger(category);
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    public static Logger getInstance(Class<?> aClass) {
        return new Logger(aClass.getName());
    }

    public boolean isDebugEnabled() {
        return myLogger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        myLogger.fine(message);
    }

    public void debug(Throwable t) {
        myLogger.log(Level.FINE, "", t);
    }

    public void debug(String message, Throwable t) {
        myLogger.log(Level.FINE, message, t);
    }

    public void info(String message) {
        myLogger.info(message);
    }

    public void info(Throwable t) {
        myLogger.log(Level.INFO, "", t);
    }

    public void info(String message, Throwable t) {
        myLogger.log(Level.INFO, message, t);
    }

    public void warn(String message) {
        myLogger.warning(message);
    }

    public void warn(Throwable t) {
        myLogger.log(Level.WARNING, "", t);
    }

    public void warn(String message, Throwable t) {
        myLogger.log(Level.WARNING, message, t);
    }

    public void error(String message) {
        myLogger.severe(message);
    }

    public void error(Throwable t) {
        myLogger.log(Level.SEVERE, "", t);
    }

    public void error(String message, Throwable t) {
        myLogger.log(Level.SEVERE, message, t);
    }

    /**
     * Unlike the platform, which also logs a Throwable carrying the stack trace, a failed
     * assertion here logs only the message.
     */
    public boolean assertTrue(boolean value, String message) {
        if (!value) error("Assertion failed: " + message);
        return value;
    }

    public boolean assertTrue(boolean value) {
        return assertTrue(value, "");
    }
}
