// Stand-in of the host platform: a message an annotator puts on a range of a file.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

public class Annotation {
    public static final String ERROR = "ERROR";
    public static final String WARNING = "WARNING";

    private final TextRange myRange;
    private final String mySeverity;
    private final String myMessage;

    public Annotation(TextRange range, String severity, String message) {
        myRange = range;
        mySeverity = severity;
        myMessage = message;
    }

    public TextRange getRange() {
        return myRange;
    }

    public String getSeverity() {
        return mySeverity;
    }

    public String getMessage() {
        return myMessage;
    }

    public static final String INFO = "INFO";

    private TextAttributesKey myTextAttributes;

    /** The colours the range is shown in. */
    public void setTextAttributes(TextAttributesKey textAttributes) {
        myTextAttributes = textAttributes;
    }

    public TextAttributesKey getTextAttributes() {
        return myTextAttributes;
    }
}
