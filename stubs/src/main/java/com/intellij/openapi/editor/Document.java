// Stand-in of the host platform: an editable text with line numbers.
package com.intellij.openapi.editor;

public interface Document {
    String getText();

    CharSequence getCharsSequence();

    int getTextLength();

    int getLineCount();

    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    void insertString(int offset, CharSequence s);

    void deleteString(int startOffset, int endOffset);

    void replaceString(int startOffset, int endOffset, CharSequence s);

    void setText(CharSequence text);

    default String getText(com.intellij.openapi.util.TextRange range) {
        return range.substring(getText());
    }

    RangeMarker createRangeMarker(int startOffset, int endOffset);
}
