// Stand-in of the host platform: helpers of completion items.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;

public class LookupItem {
    private LookupItem() {
    }

    /**
     * @return the tail the character that ended completion asks for: a space for ' ', nothing for
     * Enter, Tab or no character, null for any other character (it is typed on its own)
     */
    public static TailType getDefaultTailType(char completionChar) {
        switch (completionChar) {
            case ' ':
                return TailType.SPACE;
            case '\n':
            case '\t':
            case '\r':
            case 0:
                return TailType.NONE;
            default:
                return null;
        }
    }
}
