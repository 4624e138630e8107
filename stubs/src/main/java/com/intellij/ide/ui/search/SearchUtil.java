// Stand-in of the host platform: helpers of the settings search, here the drawing of a text with the parts that
// match a typed filter marked.
package com.intellij.ide.ui.search;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;

public class SearchUtil {
    /**
     * Appends the text to the renderer in the style and colours given; each occurrence of the filter (case
     * ignored) is appended as a search match.
     */
    public static void appendFragments(String filter, String text, int style, Color foreground, Color background,
                                       SimpleColoredComponent textRenderer) {
        if (text == null) return;
        SimpleTextAttributes plain = new SimpleTextAttributes(background, foreground, null, style);
        if (filter == null || filter.isEmpty()) {
            textRenderer.append(text, plain);
            return;
        }
        SimpleTextAttributes match = new SimpleTextAttributes(background, foreground, null, style | SimpleTextAttributes.STYLE_SEARCH_MATCH);
        String lowerText = text.toLowerCase();
        String lowerFilter = filter.toLowerCase();
        int start = 0;
        for (int found = lowerText.indexOf(lowerFilter); found >= 0; found = lowerText.indexOf(lowerFilter, start)) {
            if (found > start) textRenderer.append(text.substring(start, found), plain);
            textRenderer.append(text.substring(found, found + filter.length()), match);
            start = found + filter.length();
        }
        if (start < text.length()) textRenderer.append(text.substring(start), plain);
    }
}
