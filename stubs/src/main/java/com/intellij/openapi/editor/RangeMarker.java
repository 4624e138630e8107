// Stand-in of the host platform: a range of a document that moves with the edits made before it and grows with
// those made inside it; an edit across one of its ends makes it invalid.
package com.intellij.openapi.editor;

public interface RangeMarker {
    int getStartOffset();

    int getEndOffset();

    boolean isValid();
}
