// Stand-in of the host platform: a document over a string builder; listeners hear every change.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

import java.util.ArrayList;
import java.util.List;

public class DocumentImpl implements Document {
    private final StringBuilder myText;
    private final List<Runnable> myListeners = new ArrayList<>();

    public DocumentImpl(CharSequence text) {
        myText = new StringBuilder(text);
    }

    @Override
    public String getText() {
        return myText.toString();
    }

    @Override
    public CharSequence getCharsSequence() {
        return myText;
    }

    @Override
    public int getTextLength() {
        return myText.length();
    }

    @Override
    public int getLineCount() {
        int count = 1;
        for (int i = 0; i < myText.length(); i++) {
            if (myText.charAt(i) == '\n') count++;
        }
        return count;
    }

    @Override
    public int getLineNumber(int offset) {
        int line = 0;
        for (int i = 0; i < offset && i < myText.length(); i++) {
            if (myText.charAt(i) == '\n') line++;
        }
        return line;
    }

    @Override
    public int getLineStartOffset(int line) {
        int offset = 0;
        for (int l = 0; l < line; l++) {
            offset = myText.indexOf("\n", offset);
            if (offset < 0) throw new IndexOutOfBoundsException("No line " + line);
            offset++;
        }
        return offset;
    }

    @Override
    public int getLineEndOffset(int line) {
        final int end = myText.indexOf("\n", getLineStartOffset(line));
        return end < 0 ? myText.length() : end;
    }

    @Override
    public void insertString(int offset, CharSequence s) {
        // Unlike the platform's DocumentImpl, this change and the others below make no check for a
        // write action or a read-only document before editing the text.
        myText.insert(offset, s);
        moveMarkers(offset, 0, s.length());
        changed();
    }

    @Override
    public void deleteString(int startOffset, int endOffset) {
        myText.delete(startOffset, endOffset);
        moveMarkers(startOffset, endOffset - startOffset, 0);
        changed();
    }

    @Override
    public void replaceString(int startOffset, int endOffset, CharSequence s) {
        myText.replace(startOffset, endOffset, s.toString());
        moveMarkers(startOffset, endOffset - startOffset, s.length());
        changed();
    }

    @Override
    public void setText(CharSequence text) {
        moveMarkers(0, myText.length(), text.length());
        myText.setLength(0);
        myText.append(text);
        changed();
    }

    /** Told after each change of the text. */
    public void addChangeListener(Runnable listener) {
        myListeners.add(listener);
    }

    private void changed() {
        // The listeners are plain Runnables, told nothing of what changed, where the platform's
        // document listeners get a DocumentEvent.
        for (Runnable listener : new ArrayList<>(myListeners)) listener.run();
    }

    private final java.util.Set<RangeMarkerImpl> myMarkers = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    @Override
    public com.intellij.openapi.editor.RangeMarker createRangeMarker(int startOffset, int endOffset) {
        final RangeMarkerImpl marker = new RangeMarkerImpl(startOffset, endOffset);
        myMarkers.add(marker);
        return marker;
    }

    private void moveMarkers(int offset, int oldLength, int newLength) {
        for (RangeMarkerImpl marker : new ArrayList<>(myMarkers)) marker.changed(offset, oldLength, newLength);
    }
}
