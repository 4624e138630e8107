// Stand-in of the host platform: stored settings that can't be read.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
    public InvalidDataException() {
    }

    public InvalidDataException(String message) {
        super(message);
    }
}
