/*
 * Shows a gem command configuration as four label and text-field rows and copies values between
 * the fields and the configuration: resetEditorFrom fills the fields, and applyEditorTo writes
 * them back through the configuration's setters.
 */
package org.jetbrains.plugins.ruby.command.run;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.io.FileUtil;

import javax.swing.*;
import java.awt.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Edits a gem command configuration: the command, its arguments, interpreter arguments and working
 * directory.
 */
public class CommandRunConfigurationEditor extends SettingsEditor<CommandRunConfiguration> {
  private final JTextField myCommand = new JTextField();
  private final JTextField myCommandArgs = new JTextField();
  private final JTextField myRubyArgs = new JTextField();
  private final JTextField myWorkingDirectory = new JTextField();

  @Override
  protected void resetEditorFrom(@NotNull final CommandRunConfiguration configuration) {
    myCommand.setText(configuration.getCommand());
    myCommandArgs.setText(configuration.getCommandArgs());
    myRubyArgs.setText(configuration.getRubyArgs());
    // The working directory is shown with system-dependent separators, for example "C:\work" on
    // Windows for a stored "C:/work".
    myWorkingDirectory.setText(FileUtil.toSystemDependentName(configuration.getWorkingDirectory()));
  }

  @Override
  protected void applyEditorTo(@NotNull final CommandRunConfiguration configuration) {
    configuration.setCommand(myCommand.getText());
    configuration.setCommandArgs(myCommandArgs.getText());
    configuration.setRubyArgs(myRubyArgs.getText());
    // Only the working directory is trimmed here; the command is trimmed by its setter, and both
    // argument fields are kept as typed.
    configuration.setWorkingDirectory(myWorkingDirectory.getText().trim());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Zero rows and two columns make the grid grow one row per label and field pair, with 4-pixel
    // gaps.
    final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    panel.add(new JLabel(RBundle.message("run.configuration.gem.command.label")));
    panel.add(myCommand);
    panel.add(new JLabel(RBundle.message("run.configuration.gem.command.args.label")));
    panel.add(myCommandArgs);
    panel.add(new JLabel(RBundle.message("run.configuration.ruby.args.label")));
    panel.add(myRubyArgs);
    panel.add(new JLabel(RBundle.message("run.configuration.working.directory.label")));
    panel.add(myWorkingDirectory);
    return panel;
  }
}
