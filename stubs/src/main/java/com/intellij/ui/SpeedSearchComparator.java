// Stand-in of the host platform: how a typed prefix matches a text (case ignored, anywhere in it).
package com.intellij.ui;

import com.intellij.openapi.util.TextRange;

import java.util.Collections;

public class SpeedSearchComparator {
    /** The matching part of the text; null when the pattern does not occur. */
    public Iterable<TextRange> matchingFragments(String pattern, String text) {
        if (pattern == null || text == null) return null;
        int start = text.toLowerCase().indexOf(pattern.toLowerCase());
        return start < 0 ? null : Collections.singletonList(new TextRange(start, start + pattern.length()));
    }
}
