/*
 * Draws each entry of the server type combo box as the server gem title looked up for that value,
 * not as the raw value.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;

/**
 * Shows each server type of the editor's combo box by its title.
 */
class ServerTypeRenderer extends DefaultListCellRenderer {
  private final RailsServerRunConfigurationEditor myEditor;

  ServerTypeRenderer(RailsServerRunConfigurationEditor editor) {
    myEditor = editor;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    // A value that isn't a string, including null, shows as an empty title.
    final String title = value instanceof String ? ExternalRailsSettings.getServerGemTitle((String)value) : "";
    return super.getListCellRendererComponent(list, title, index, isSelected, cellHasFocus);
  }
}
