// Stand-in of the host platform: a shortcut of one key stroke, or of two in a row.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/**
 * Holds one or two key strokes and compares by both; unlike the platform's class, which declares
 * the first one not-null, it accepts null unchecked.
 */
public class KeyboardShortcut extends Shortcut {
    private final KeyStroke myFirstKeyStroke;
    private final KeyStroke mySecondKeyStroke;

    public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
        myFirstKeyStroke = firstKeyStroke;
        mySecondKeyStroke = secondKeyStroke;
    }

    public KeyStroke getFirstKeyStroke() {
        return myFirstKeyStroke;
    }

    public KeyStroke getSecondKeyStroke() {
        return mySecondKeyStroke;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyboardShortcut && java.util.Objects.equals(myFirstKeyStroke, ((KeyboardShortcut) o).myFirstKeyStroke)
               && java.util.Objects.equals(mySecondKeyStroke, ((KeyboardShortcut) o).mySecondKeyStroke);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(myFirstKeyStroke, mySecondKeyStroke);
    }
}
