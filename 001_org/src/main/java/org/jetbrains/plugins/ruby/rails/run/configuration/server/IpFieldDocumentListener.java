package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.ui.DocumentAdapter;

import javax.swing.event.DocumentEvent;

/**
 * Keeps the host of the browser URL in step with the IP address field.
 */
class IpFieldDocumentListener extends DocumentAdapter {
  private final RailsServerRunConfigurationEditor myEditor;

  IpFieldDocumentListener(RailsServerRunConfigurationEditor editor) {
    myEditor = editor;
  }

  @Override
  protected void textChanged(DocumentEvent e) {
    myEditor.updateUrlHost();
  }
}
