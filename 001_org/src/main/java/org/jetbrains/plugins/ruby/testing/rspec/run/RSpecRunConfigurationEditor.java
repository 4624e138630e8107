/*
 * Binds an RSpec run configuration to a Swing form. The constructor builds the whole layout once,
 * and createEditor hands back that same panel. resetEditorFrom copies the configuration into the
 * fields, and applyEditorTo copies the fields back. Paths are shown in the platform's separator
 * form and trimmed on apply. The common Ruby settings are passed to RubyCommonRunParamsEditor in
 * both directions.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.io.FileUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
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
 * Edits an RSpec configuration: what it runs (folder and mask, or spec script and example filter), the runner
 * and its options, then the common Ruby run settings.
 */
public class RSpecRunConfigurationEditor extends SettingsEditor<RSpecRunConfiguration> {
  /**
   * Only the two test types are offered; applyEditorTo casts the selection to TestType.
   */
  private final JComboBox myTestType = new JComboBox(new TestType[]{TestType.ALL_IN_FOLDER, TestType.TEST_SCRIPT});
  private final JTextField myTestsFolderPath = new JTextField();
  private final JTextField myTestFileMask = new JTextField();
  private final JTextField myTestScriptPath = new JTextField();
  private final JTextField myExampleNameFilter = new JTextField();
  /**
   * When ticked, the path in myCustomSpecRunnerPath is used as the runner instead of the rspec
   * script that is looked up.
   */
  private final JCheckBox myUseCustomSpecRunner = new JCheckBox(RBundle.message("rspec.run.configuration.runner.label"));
  private final JTextField myCustomSpecRunnerPath = new JTextField();
  private final JTextField mySpecArgs = new JTextField();
  /**
   * Owns the common Ruby run fields; it is reset and applied together with the RSpec fields.
   */
  private final RubyCommonRunParamsEditor myCommonParamsEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public RSpecRunConfigurationEditor(@NotNull final RSpecRunConfiguration configuration) {
    myCommonParamsEditor = new RubyCommonRunParamsEditor(configuration);
    // Zero rows means as many rows as needed, with two columns and 4-pixel gaps. Components fill
    // row by row, so each label must be added directly before its field; the checkbox takes the
    // label cell of the runner path row.
    final JPanel specsPanel = new JPanel(new GridLayout(0, 2, 4, 4));
    specsPanel.add(new JLabel(RBundle.message("run.configuration.tests.type.label")));
    specsPanel.add(myTestType);
    specsPanel.add(new JLabel(RBundle.message("run.configuration.messages.folder.path")));
    specsPanel.add(myTestsFolderPath);
    specsPanel.add(new JLabel(RBundle.message("run.configuration.tests.mask.label")));
    specsPanel.add(myTestFileMask);
    specsPanel.add(new JLabel(RBundle.message("run.configuration.tests.script.label")));
    specsPanel.add(myTestScriptPath);
    specsPanel.add(new JLabel(RBundle.message("rspec.run.configuration.example.label")));
    specsPanel.add(myExampleNameFilter);
    specsPanel.add(myUseCustomSpecRunner);
    specsPanel.add(myCustomSpecRunnerPath);
    specsPanel.add(new JLabel(RBundle.message("run.configuration.messages.runner.options")));
    specsPanel.add(mySpecArgs);
    // The RSpec fields sit at the top, and the common Ruby settings take the remaining centre
    // space.
    myPanel.add(specsPanel, BorderLayout.NORTH);
    myPanel.add(myCommonParamsEditor.getMainPanel(), BorderLayout.CENTER);
  }

  @Override
  protected void resetEditorFrom(@NotNull final RSpecRunConfiguration configuration) {
    // Fields for both test types are filled whatever type is selected, so switching the combo does
    // not lose the other type's values.
    myTestType.setSelectedItem(configuration.getTestType());
    // Stored paths use system-independent separators; they are shown here with the platform's own.
    myTestsFolderPath.setText(FileUtil.toSystemDependentName(configuration.getTestsFolderPath()));
    myTestFileMask.setText(configuration.getTestFileMask());
    myTestScriptPath.setText(FileUtil.toSystemDependentName(configuration.getTestScriptPath()));
    myExampleNameFilter.setText(configuration.getExampleNameFilter());
    myUseCustomSpecRunner.setSelected(configuration.shouldUseCustomSpecRunner());
    myCustomSpecRunnerPath.setText(FileUtil.toSystemDependentName(configuration.getCustomSpecRunnerPath()));
    mySpecArgs.setText(configuration.getSpecArgs());
    myCommonParamsEditor.resetEditorFrom(configuration);
  }

  @Override
  protected void applyEditorTo(@NotNull final RSpecRunConfiguration configuration) {
    // The cast relies on the combo holding only TestType values.
    configuration.setTestType((TestType)myTestType.getSelectedItem());
    // Paths and the mask are trimmed so stray spaces do not break the file checks in
    // validateConfiguration.
    configuration.setTestsFolderPath(myTestsFolderPath.getText().trim());
    configuration.setTestFileMask(myTestFileMask.getText().trim());
    configuration.setTestScriptPath(myTestScriptPath.getText().trim());
    // The filter and the runner options are stored untrimmed, so surrounding spaces reach the
    // command line as typed.
    configuration.setExampleNameFilter(myExampleNameFilter.getText());
    configuration.setShouldUseCustomSpecRunner(myUseCustomSpecRunner.isSelected());
    configuration.setCustomSpecRunnerPath(myCustomSpecRunnerPath.getText().trim());
    configuration.setSpecArgs(mySpecArgs.getText());
    // The common settings are applied last, after the RSpec fields.
    myCommonParamsEditor.applyEditorTo(configuration);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Returns the panel built in the constructor, so every call gives the same component.
    return myPanel;
  }
}
