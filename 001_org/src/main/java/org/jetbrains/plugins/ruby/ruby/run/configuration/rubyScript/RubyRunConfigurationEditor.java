/*
 * Shows a Ruby script configuration in four labelled text fields and copies them back into it.
 * resetEditorFrom fills the fields from the configuration, and applyEditorTo writes them through
 * its setters.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.io.FileUtil;

import javax.swing.*;
import java.awt.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Edits a Ruby script configuration: script, its arguments, interpreter arguments and working directory.
 */
public class RubyRunConfigurationEditor extends SettingsEditor<RubyRunConfiguration> {
  private final JTextField myScriptPath = new JTextField();
  private final JTextField myScriptArgs = new JTextField();
  private final JTextField myRubyArgs = new JTextField();
  private final JTextField myWorkingDirectory = new JTextField();

  @Override
  protected void resetEditorFrom(@NotNull final RubyRunConfiguration configuration) {
    // paths are stored with '/' and shown the platform's way
    myScriptPath.setText(FileUtil.toSystemDependentName(configuration.getScriptPath()));
    myScriptArgs.setText(configuration.getScriptArgs());
    myRubyArgs.setText(configuration.getRubyArgs());
    myWorkingDirectory.setText(FileUtil.toSystemDependentName(configuration.getWorkingDirectory()));
  }

  @Override
  protected void applyEditorTo(@NotNull final RubyRunConfiguration configuration) {
    // Only the two paths are trimmed, so stray spaces around a typed path don't break the file
    // lookup; argument fields keep their spacing as typed.
    configuration.setScriptPath(myScriptPath.getText().trim());
    configuration.setScriptArgs(myScriptArgs.getText());
    configuration.setRubyArgs(myRubyArgs.getText());
    configuration.setWorkingDirectory(myWorkingDirectory.getText().trim());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Zero rows lets the grid grow as needed with two columns and 4-pixel gaps. Each label must be
    // added just before its field so the pair shares a row, label on the left.
    final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    panel.add(new JLabel(RBundle.message("run.configuration.script.path.label")));
    panel.add(myScriptPath);
    panel.add(new JLabel(RBundle.message("run.configuration.script.args.label")));
    panel.add(myScriptArgs);
    panel.add(new JLabel(RBundle.message("run.configuration.ruby.args.label")));
    panel.add(myRubyArgs);
    panel.add(new JLabel(RBundle.message("run.configuration.working.directory.label")));
    panel.add(myWorkingDirectory);
    return panel;
  }
}
