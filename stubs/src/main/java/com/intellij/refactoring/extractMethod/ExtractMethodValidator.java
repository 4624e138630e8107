// Stand-in of the host platform: checks the name given to an extracted method.
package com.intellij.refactoring.extractMethod;

public interface ExtractMethodValidator {
    /** What is wrong with the name, or null if nothing is. */
    String check(String name);

    boolean isValidName(String name);
}
