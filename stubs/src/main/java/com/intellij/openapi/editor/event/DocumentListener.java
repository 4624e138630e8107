// Stand-in of the host platform: told of the changes of a document's text.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface DocumentListener extends EventListener {
    void documentChanged(DocumentEvent event);
}
