/*
 * Swing form for editing an IRB run configuration. It lays out a script path field, a script
 * arguments editor, a separator and a panel holding the shared Ruby parameters editor. The class
 * implements the same parameters interface as the configuration, so copyParams moves values in
 * both directions through its getters and setters. resetEditorFrom fills the form from a
 * configuration and applyEditorTo writes it back, and each then hands over to the common editor.
 * In the constructor, buildContentPane must run first, because the fields and centerPanel it
 * creates are used by the steps after it.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class IrbRunConfigurationEditor extends SettingsEditor<IrbRunConfiguration> implements IrbRunConfigurationParams, PanelWithAnchor {
  protected JPanel myContentPane;
  protected TextFieldWithBrowseButton myServerScriptPathTextField;
  protected LabeledComponent myServerScriptComponent;
  private JComponent anchor;
  private RawCommandLineEditor scriptArgsEditor;
  protected LabeledComponent myServerArgsComponent;
  /**
   * Copied once from the configuration when the editor is built; setRailsConsole does not change
   * it.
   */
  private final boolean railsConsole;
  private JPanel centerPanel;
  /**
   * Editor for the shared Ruby run parameters; its panel sits in centerPanel.
   */
  private final RubyCommonRunParamsEditor commonParamsEditor;

  private final Project project;

  public IrbRunConfigurationEditor(final Project project, IrbRunConfiguration irbRunConfiguration) {
    this.project = project;
    // Creates the fields and centerPanel; before this they are null, and the lines below would
    // fail.
    buildContentPane();

    commonParamsEditor = new RubyCommonRunParamsEditor(irbRunConfiguration);
    centerPanel.add(commonParamsEditor.getMainPanel(), BorderLayout.CENTER);


    this.railsConsole = irbRunConfiguration.isRailsConsole();

    initComponents();
    // Takes the anchor from the common editor, so the labels of this form's two rows line up with
    // the labels of the common panel.
    setAnchor(commonParamsEditor.getAnchor());
  }



  protected void resetEditorFrom(final IrbRunConfiguration runConfiguration) {
    // copyParams calls this editor's setters, which turn the stored path into the platform's own
    // separators for display.
    IrbRunConfiguration.copyParams(runConfiguration, this);
    commonParamsEditor.resetEditorFrom(runConfiguration);
  }

  protected void applyEditorTo(final IrbRunConfiguration runConfiguration) throws ConfigurationException {
    // Goes the other way: the getters trim the text and use forward slashes before the
    // configuration's setters store it.
    IrbRunConfiguration.copyParams(this, runConfiguration);
    commonParamsEditor.applyEditorTo(runConfiguration);
  }

  @NotNull
  protected JComponent createEditor() {
    return myContentPane;
  }

  protected void initComponents() {
    // Adds a file chooser to the path field; the field must already exist from createComponents.
    RunConfigurationUIUtil.addFileChooser(RBundle.message("irb.run.configuration.messages.select.ruby.script.path"),
                                       myServerScriptPathTextField,
                                       project);
  }

  protected LabeledComponent createScriptArgsComponent() {
    final String editTitle = RBundle.message("irb.run.configuration.messages.edit.script.args");
    final String labelText = RBundle.message("irb.run.configuration.messages.script.args");

    // The Ref acts as an out parameter: the helper returns the labeled wrapper and passes back the
    // inner editor, which scriptArgsEditor needs.
    final Ref<RawCommandLineEditor> editorRef = new Ref<RawCommandLineEditor>();
    LabeledComponent labeledComponent = RunConfigurationUIUtil.createRawEditorComponent(editorRef,
                                                                                        editTitle,
                                                                                        labelText);
    scriptArgsEditor = editorRef.get();

    return labeledComponent;
  }

  /**
   * Fills both labeled components and the inner text field before buildContentPane places them in
   * the grid.
   */
  private void createComponents() {
    myServerArgsComponent = createScriptArgsComponent();
    final Ref<TextFieldWithBrowseButton> textFieldRef = new Ref<TextFieldWithBrowseButton>();
    myServerScriptComponent = RunConfigurationUIUtil.createScriptPathComponent(textFieldRef,
                                                                               RBundle.message("irb.run.configuration.messages.script.path"));
    myServerScriptPathTextField = textFieldRef.get();
  }

  @NotNull
  public String getScriptPath() {
    // Trims and uses forward slashes; for example, " C:\proj\irb.rb " becomes "C:/proj/irb.rb".
    return FileUtil.toSystemIndependentName(myServerScriptPathTextField.getText().trim());
  }

  @NotNull
  public String getScriptArgs() {
    // Trims only leading and trailing whitespace; quoting and spacing inside the arguments are
    // kept.
    return scriptArgsEditor.getText().trim();
  }

  public void setScriptPath(final String scriptPath) {
    // Null becomes an empty field; forward slashes are shown in the platform's form, for example
    // "C:/proj/irb.rb" shows as "C:\proj\irb.rb" on Windows.
    myServerScriptPathTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(scriptPath)));
  }

  public void setScriptArgs(final String scriptArgs) {
    // No null conversion here, because the configuration's getter already returns a non-null
    // string.
    scriptArgsEditor.setText(scriptArgs);
  }

  public boolean isRailsConsole() {
    return railsConsole;
  }

  /**
   * Takes no action: the flag shown by isRailsConsole stays the value read in the constructor.
   */
  @Override
  public void setRailsConsole(boolean isRailsConsole) {
  }

  public JComponent getAnchor() {
    return anchor;
  }

  /**
   * Passes one anchor to both labeled rows and to the common editor, so every label column gets
   * the same width. The rows must already exist when this is called.
   */
  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myServerArgsComponent.setAnchor(anchor);
    myServerScriptComponent.setAnchor(anchor);
    commonParamsEditor.setAnchor(anchor);
  }


  /**
   * Builds the form layout: script path, script arguments, a separator and the common parameters panel.
   */
  private void buildContentPane() {
    createComponents();
    myContentPane = new JPanel();
    // Five rows and two columns with no insets; -1 gaps leave the layout's default spacing.
    myContentPane.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    LabeledComponent labeledComponent1 = myServerScriptComponent;
    // Sets the path row's label text from the same bundle key used when the component was made.
    labeledComponent1.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("irb.run.configuration.messages.script.path"));
    // "West" puts the label to the left of its field.
    labeledComponent1.setLabelLocation("West");
    // Row 0 spans both columns and stretches only horizontally.
    myContentPane.add(labeledComponent1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                             GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                              GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                             GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    LabeledComponent labeledComponent2 = myServerArgsComponent;
    // This label uses the same "script.args" key as the text given in
    // createScriptArgsComponent.
    labeledComponent2.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("irb.run.configuration.messages.script.args"));
    labeledComponent2.setLabelLocation("West");
    myContentPane.add(labeledComponent2, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                             GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                              GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                             GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JSeparator separator1 = new JSeparator();
    // Row 2: the separator has a fixed horizontal size policy and fills the row's width.
    myContentPane.add(separator1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                      GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                      GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    centerPanel = new JPanel();
    centerPanel.setLayout(new BorderLayout(0, 0));
    // Row 3 fills both directions; centerPanel's BorderLayout lets the common panel, added at
    // CENTER, use all of that space.
    myContentPane.add(centerPanel, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                       GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                  GridConstraints.SIZEPOLICY_CAN_GROW,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                       GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final Spacer spacer1 = new Spacer();
    // Row 4 takes any extra height through WANT_GROW, which keeps the rows above at the top of the
    // form.
    myContentPane.add(spacer1, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                   GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW |
                                                   GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final ButtonGroup buttonGroup1;
    buttonGroup1 = new ButtonGroup();
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the same root pane that createEditor returns.
    return myContentPane;
  }
}
