// Stand-in of the host platform: a project file that can't be converted to the current format.
package com.intellij.conversion;

public class CannotConvertException extends Exception {
    public CannotConvertException(String message) {
        super(message);
    }
}
