// Stand-in of the host platform: a range of text offsets, end exclusive.
package com.intellij.openapi.util;

public class TextRange {
    public static final TextRange EMPTY_RANGE = new TextRange(0, 0);

    private final int myStartOffset;
    private final int myEndOffset;

    /**
     * The platform's constructor asserts that start is not past end, but this one takes any pair,
     * so a reversed range gets through.
     */
    public TextRange(int startOffset, int endOffset) {
        myStartOffset = startOffset;
        myEndOffset = endOffset;
    }

    public static TextRange from(int offset, int length) {
        return new TextRange(offset, offset + length);
    }

    public static TextRange create(int startOffset, int endOffset) {
        return new TextRange(startOffset, endOffset);
    }

    public int getStartOffset() {
        return myStartOffset;
    }

    public int getEndOffset() {
        return myEndOffset;
    }

    public int getLength() {
        return myEndOffset - myStartOffset;
    }

    public boolean isEmpty() {
        return myStartOffset >= myEndOffset;
    }

    public boolean contains(int offset) {
        return myStartOffset <= offset && offset < myEndOffset;
    }

    public boolean contains(TextRange range) {
        return myStartOffset <= range.myStartOffset && range.myEndOffset <= myEndOffset;
    }

    public boolean containsOffset(int offset) {
        return myStartOffset <= offset && offset <= myEndOffset;
    }

    public boolean intersects(TextRange range) {
        return myStartOffset <= range.myEndOffset && range.myStartOffset <= myEndOffset;
    }

    public String substring(String text) {
        return text.substring(myStartOffset, myEndOffset);
    }

    public CharSequence subSequence(CharSequence text) {
        return text.subSequence(myStartOffset, myEndOffset);
    }

    public TextRange shiftRight(int delta) {
        return new TextRange(myStartOffset + delta, myEndOffset + delta);
    }

    public TextRange grown(int lengthDelta) {
        return new TextRange(myStartOffset, myEndOffset + lengthDelta);
    }

    public String replace(String original, String replacement) {
        return original.substring(0, myStartOffset) + replacement + original.substring(myEndOffset);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRange && ((TextRange) o).myStartOffset == myStartOffset && ((TextRange) o).myEndOffset == myEndOffset;
    }

    @Override
    public int hashCode() {
        return myStartOffset * 31 + myEndOffset;
    }

    @Override
    public String toString() {
        return "(" + myStartOffset + "," + myEndOffset + ")";
    }
}
