/*
 * Builds a Swing form for a Test::Unit run configuration: a two-column grid of labels and fields
 * for the test settings sits above the panel of the shared Ruby run settings. resetEditorFrom
 * copies the configuration into the fields, and applyEditorTo copies the fields back. Each of them
 * hands the common part to RubyCommonRunParamsEditor. createEditor returns the one panel built in
 * the constructor.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.io.FileUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams.TestType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;

/**
 * Edits a Test::Unit configuration: what it runs (folder and mask, script, test name), runner options, then
 * the common Ruby run settings.
 */
public class RTestUnitRunConfigurationEditor extends SettingsEditor<RTestUnitRunConfiguration> {
  /**
   * The combo box lists every TestType constant; applyEditorTo casts the selected item back, so
   * only TestType values may be put in.
   */
  private final JComboBox myTestType = new JComboBox(TestType.values());
  private final JTextField myTestsFolderPath = new JTextField();
  private final JTextField myTestFileMask = new JTextField();
  private final JTextField myTestScriptPath = new JTextField();
  private final JTextField myTestMethodName = new JTextField();
  private final JTextField myRunnerOptions = new JTextField();
  private final RubyCommonRunParamsEditor myCommonParamsEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public RTestUnitRunConfigurationEditor(@NotNull final RTestUnitRunConfiguration configuration) {
    myCommonParamsEditor = new RubyCommonRunParamsEditor(configuration);
    // Zero rows with two columns: the grid grows one row for each label and field pair, in the
    // order they are added, with 4-pixel gaps.
    final JPanel testsPanel = new JPanel(new GridLayout(0, 2, 4, 4));
    testsPanel.add(new JLabel(RBundle.message("run.configuration.tests.type.label")));
    testsPanel.add(myTestType);
    testsPanel.add(new JLabel(RBundle.message("run.configuration.messages.folder.path")));
    testsPanel.add(myTestsFolderPath);
    testsPanel.add(new JLabel(RBundle.message("run.configuration.tests.mask.label")));
    testsPanel.add(myTestFileMask);
    testsPanel.add(new JLabel(RBundle.message("run.configuration.tests.script.label")));
    testsPanel.add(myTestScriptPath);
    testsPanel.add(new JLabel(RBundle.message("run.configuration.tests.method.label")));
    testsPanel.add(myTestMethodName);
    testsPanel.add(new JLabel(RBundle.message("run.configuration.messages.runner.options")));
    testsPanel.add(myRunnerOptions);
    // The test fields go at the top, and the common settings fill the rest of the panel.
    myPanel.add(testsPanel, BorderLayout.NORTH);
    myPanel.add(myCommonParamsEditor.getMainPanel(), BorderLayout.CENTER);
  }

  @Override
  protected void resetEditorFrom(@NotNull final RTestUnitRunConfiguration configuration) {
    myTestType.setSelectedItem(configuration.getTestType());
    // Paths are shown with the system's separator, and applyEditorTo stores them as typed, only
    // trimmed.
    myTestsFolderPath.setText(FileUtil.toSystemDependentName(configuration.getTestsFolderPath()));
    myTestFileMask.setText(configuration.getTestFileMask());
    myTestScriptPath.setText(FileUtil.toSystemDependentName(configuration.getTestScriptPath()));
    myTestMethodName.setText(configuration.getTestMethodName());
    myRunnerOptions.setText(configuration.getRunnerOptions());
    myCommonParamsEditor.resetEditorFrom(configuration);
  }

  @Override
  protected void applyEditorTo(@NotNull final RTestUnitRunConfiguration configuration) {
    configuration.setTestType((TestType)myTestType.getSelectedItem());
    // Paths, mask and method name lose their surrounding spaces, while runner options are passed
    // as typed, spaces included.
    configuration.setTestsFolderPath(myTestsFolderPath.getText().trim());
    configuration.setTestFileMask(myTestFileMask.getText().trim());
    configuration.setTestScriptPath(myTestScriptPath.getText().trim());
    configuration.setTestMethodName(myTestMethodName.getText().trim());
    configuration.setRunnerOptions(myRunnerOptions.getText());
    // The common settings are written after the test settings, in the same order in which
    // resetEditorFrom reads them.
    myCommonParamsEditor.applyEditorTo(configuration);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Returns the same panel each time; it is built once in the constructor.
    return myPanel;
  }
}
