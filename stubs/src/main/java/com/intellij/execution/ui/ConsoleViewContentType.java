// Stand-in of the host platform: the kind of a console's text.
package com.intellij.execution.ui;

public class ConsoleViewContentType {
    public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
    public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
    public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
    public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");

    private final String myName;

    /**
     * Keeps only a name; the platform's type also carries the text attributes that colour the
     * text.
     */
    public ConsoleViewContentType(String name) {
        myName = name;
    }

    @Override
    public String toString() {
        return myName;
    }
}
