// Stand-in of the host platform: where an element stands against a range of text.
package com.intellij.codeInsight.codeFragment;

public enum Position {
    BEFORE, INSIDE, AFTER
}
