// Stand-in of the host platform: a range marker of a DocumentImpl, told of each of its changes.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.RangeMarker;

public class RangeMarkerImpl implements RangeMarker {
    private int myStart;
    private int myEnd;
    private boolean myValid = true;

    RangeMarkerImpl(int start, int end) {
        myStart = start;
        myEnd = end;
    }

    @Override
    public int getStartOffset() {
        return myStart;
    }

    @Override
    public int getEndOffset() {
        return myEnd;
    }

    @Override
    public boolean isValid() {
        return myValid;
    }

    /** The text from the offset, of the old length, was replaced by text of the new length. */
    void changed(int offset, int oldLength, int newLength) {
        final int delta = newLength - oldLength;
        if (offset + oldLength <= myStart) {
            // Before the range (text typed at its start too): the whole range moves.
            myStart += delta;
            myEnd += delta;
        } else if (offset >= myStart && offset + oldLength <= myEnd) {
            if (offset < myEnd || oldLength > 0) myEnd += delta;
        } else if (offset < myEnd) {
            myValid = false;
        }
    }
}
