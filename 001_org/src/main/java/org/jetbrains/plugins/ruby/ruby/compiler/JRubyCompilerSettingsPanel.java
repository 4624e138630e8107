/*
 * Builds a four-row GridBagLayout form: labelled fields for the target folder, heap size and extra
 * options, then the clear-target check box. The fields are filled from the task once, at
 * construction. apply reads them back, trimmed, into a new settings object and never writes to the
 * task. Subclasses override validate to react while the user types.
 */
package org.jetbrains.plugins.ruby.ruby.compiler;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc.JRubyCompileBeforeRunTask;

/**
 * Edits the jrubyc settings of a before-run task: target folder, heap size, extra options and whether the target
 * is emptied first. Each change of the folder or heap size is handed to validate.
 */
public class JRubyCompilerSettingsPanel {
  private final JPanel myMainPanel = new JPanel(new GridBagLayout());
  private final TextFieldWithBrowseButton myTargetPath = new TextFieldWithBrowseButton();
  private final JTextField myHeapSize = new JTextField();
  private final JTextField myOptions = new JTextField();
  private final JCheckBox myClearTarget = new JCheckBox(RBundle.message("run.configuration.before.run.jruby.compiler.clear.target"));

  public JRubyCompilerSettingsPanel(@Nullable final Project project, @NotNull final JRubyCompileBeforeRunTask task) {
    myTargetPath.addBrowseFolderListener(RBundle.message("run.configuration.before.run.jruby.compiler.target"), null, project,
                                         FileChooserDescriptorFactory.createSingleFolderDescriptor());
    // Filling happens before the listeners are added below, so these setText calls do not reach
    // validate.
    myTargetPath.setText(task.getTargetPath());
    myHeapSize.setText(task.getHeapSize());
    myOptions.setText(task.getAdditionalOptions());
    myClearTarget.setSelected(task.clearTargetDirectory());
    addRow(0, RBundle.message("run.configuration.before.run.jruby.compiler.target"), myTargetPath);
    addRow(1, RBundle.message("run.configuration.before.run.jruby.compiler.heap.size"), myHeapSize);
    addRow(2, RBundle.message("run.configuration.before.run.jruby.compiler.options"), myOptions);
    // The check box has no label in column 0. gridx 1 lines it up under the fields, on the fourth
    // row.
    final GridBagConstraints c = new GridBagConstraints();
    c.gridy = 3;
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    myMainPanel.add(myClearTarget, c);

    // All three callbacks act alike, so any insert, removal or attribute change passes both
    // current texts to validate. The options field gets no listener.
    final DocumentListener listener = new DocumentListener() {
      public void insertUpdate(final DocumentEvent e) {
        validate(myTargetPath.getText(), myHeapSize.getText());
      }

      public void removeUpdate(final DocumentEvent e) {
        validate(myTargetPath.getText(), myHeapSize.getText());
      }

      public void changedUpdate(final DocumentEvent e) {
        validate(myTargetPath.getText(), myHeapSize.getText());
      }
    };
    // The listener goes on the document of the inner text field, which the browse-button wrapper
    // exposes through getTextField.
    myTargetPath.getTextField().getDocument().addDocumentListener(listener);
    myHeapSize.getDocument().addDocumentListener(listener);
  }

  /**
   * The label takes the row's first free cell, column 0 in a fresh row. The field goes to column 1
   * with horizontal fill and weight 1, so that column takes all extra width. For example, row 2
   * puts the options label at (0,2) and its field at (1,2).
   */
  private void addRow(final int row, @NotNull final String label, @NotNull final JComponent field) {
    final GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    myMainPanel.add(new JLabel(label), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    myMainPanel.add(field, c);
  }

  /**
   * Hears each change of the target folder or heap size; nothing by default.
   */
  protected void validate(final String targetPath, final String heapSize) {
  }

  @NotNull
  public JComponent getMainPanel() {
    return myMainPanel;
  }

  /**
   * The settings as the panel shows them.
   */
  @NotNull
  public JRubyCompilerSettings apply() {
    // Trimming turns a heap size typed as " 512 " into "512". Empty fields give empty strings,
    // which JRubyCompilerUtil reads as no -t target and no heap limit.
    return new JRubyCompilerSettings(myTargetPath.getText().trim(), myOptions.getText().trim(), myHeapSize.getText().trim(),
                                     myClearTarget.isSelected());
  }
}
