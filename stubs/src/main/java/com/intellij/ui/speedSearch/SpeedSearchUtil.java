// Stand-in of the host platform: speed search helpers of renderers.
package com.intellij.ui.speedSearch;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.text.Matcher;

import java.awt.Color;

public class SpeedSearchUtil {
    /**
     * Appends the text; when the matcher matches it, the text is drawn with the match attributes, else in the
     * plain colours of the row.
     */
    public static void appendColoredFragmentForMatcher(String text, SimpleColoredComponent component,
                                                       SimpleTextAttributes attributes, Matcher matcher,
                                                       Color selectedBg, boolean selected) {
        if (matcher != null && matcher.matches(text)) {
            component.append(text, attributes);
        }
        else {
            component.append(text, new SimpleTextAttributes(selectedBg, attributes.getFgColor(), null, SimpleTextAttributes.STYLE_PLAIN));
        }
    }
}
