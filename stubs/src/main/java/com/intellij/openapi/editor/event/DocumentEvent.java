// Stand-in of the host platform: a change of a document's text.
package com.intellij.openapi.editor.event;

import java.util.EventObject;

public class DocumentEvent extends EventObject {
    public DocumentEvent(Object document) {
        super(document);
    }

    public Object getDocument() {
        return getSource();
    }
}
