// Stand-in of the host platform: how strongly an inspection's problems are shown by default.
package com.intellij.codeHighlighting;

public class HighlightDisplayLevel {
    public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel("ERROR");
    public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel("WARNING");
    public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel("WEAK WARNING");

    private final String myName;

    private HighlightDisplayLevel(String name) {
        myName = name;
    }

    public String getName() {
        return myName;
    }

    @Override
    public String toString() {
        return myName;
    }
}
