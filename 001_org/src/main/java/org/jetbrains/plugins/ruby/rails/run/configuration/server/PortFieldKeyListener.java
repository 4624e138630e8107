package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets only digits be typed into the port field (the browser URL follows the field's text).
 */
class PortFieldKeyListener extends KeyAdapter {
  private final RailsServerRunConfigurationEditor myEditor;

  PortFieldKeyListener(RailsServerRunConfigurationEditor editor) {
    myEditor = editor;
  }

  @Override
  public void keyTyped(KeyEvent e) {
    final char c = e.getKeyChar();
    if (!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE) {
      e.consume();
    }
  }
}
