// Stand-in of the host platform: what is written after an inserted completion item.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;

public abstract class TailType {
    public static final TailType NONE = new TailType() {
        @Override
        public int processTail(Editor editor, int tailOffset) {
            return tailOffset;
        }
    };

    public static final TailType SPACE = charTail(' ');

    public static TailType charTail(final char c) {
        return new TailType() {
            @Override
            public int processTail(Editor editor, int tailOffset) {
                editor.getDocument().insertString(tailOffset, String.valueOf(c));
                editor.getCaretModel().moveToOffset(tailOffset + 1);
                return tailOffset + 1;
            }
        };
    }

    /**
     * @return the offset after the tail
     */
    public abstract int processTail(Editor editor, int tailOffset);
}
