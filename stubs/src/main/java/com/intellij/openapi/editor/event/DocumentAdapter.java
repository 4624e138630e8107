// Stand-in of the host platform: a document listener that overrides only what it needs. The text fields of the
// stand-in that the host builds on an editor are Swing fields, so the adapter listens to Swing documents too.
package com.intellij.openapi.editor.event;

public abstract class DocumentAdapter implements DocumentListener, javax.swing.event.DocumentListener {
    @Override
    public void documentChanged(DocumentEvent event) {
    }

    @Override
    public void insertUpdate(javax.swing.event.DocumentEvent e) {
        documentChanged(new DocumentEvent(e.getDocument()));
    }

    @Override
    public void removeUpdate(javax.swing.event.DocumentEvent e) {
        documentChanged(new DocumentEvent(e.getDocument()));
    }

    @Override
    public void changedUpdate(javax.swing.event.DocumentEvent e) {
        documentChanged(new DocumentEvent(e.getDocument()));
    }
}
