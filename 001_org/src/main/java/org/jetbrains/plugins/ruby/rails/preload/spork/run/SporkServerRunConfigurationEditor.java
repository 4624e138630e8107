/*
 * Builds and drives the settings form for a Spork server run configuration: a grid panel holding a
 * server script path field, a script arguments field, three mutually exclusive framework radio
 * buttons and, below a separator, the shared Ruby run-parameter panel from
 * RubyCommonRunParamsEditor. Reset and apply each work in two steps. First
 * SporkServerRunConfiguration.copyParams is given the configuration and this editor, which exposes
 * its fields through the SporkServerRunConfigurationParams getters and setters. Then the embedded
 * common editor handles its own fields. The constructor must build the UI before it adds the
 * common panel or sets the label anchor, because both steps use components that the UI setup
 * creates.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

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
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Implements the params interface so that copyParams can read and write this form the same way it
 * handles a configuration.
 */
public class SporkServerRunConfigurationEditor extends SettingsEditor<SporkServerRunConfiguration> implements SporkServerRunConfigurationParams, PanelWithAnchor {
  protected JPanel myContentPane;
  protected TextFieldWithBrowseButton myServerScriptPathTextField;
  protected LabeledComponent myServerScriptComponent;
  private JComponent anchor;
  private RawCommandLineEditor scriptArgsEditor;
  protected LabeledComponent myServerArgsComponent;
  private JPanel editorPanel;
  private JRadioButton testUnitButton;
  private JRadioButton rspecButton;
  private JRadioButton cucumberButton;
  private JBLabel frameworkLabel;
  private final Project project;
  private final RubyCommonRunParamsEditor commonParamsEditor;

  public SporkServerRunConfigurationEditor(Project project, SporkServerRunConfiguration configuration) {
    this.project = project;
    // Must run first: it assigns editorPanel, frameworkLabel and both labeled components, and the
    // later lines dereference them.
    $$$setupUI$$$();
    commonParamsEditor = new RubyCommonRunParamsEditor(configuration);
    // The common parameters panel fills the centre of editorPanel, which sits in grid row 6.
    editorPanel.add(commonParamsEditor.getMainPanel(), BorderLayout.CENTER);
    initComponents();
    // Uses the common editor's anchor for this whole form, so the Spork labels line up in one
    // column with the shared labels.
    setAnchor(commonParamsEditor.getAnchor());
  }

  @Override
  protected void resetEditorFrom(SporkServerRunConfiguration configuration) {
    // The Spork-specific values pass through this editor's setters, then the common editor resets
    // the shared fields from the same configuration.
    SporkServerRunConfiguration.copyParams(configuration, this);
    commonParamsEditor.resetEditorFrom(configuration);
  }

  @Override
  protected void applyEditorTo(SporkServerRunConfiguration configuration) throws ConfigurationException {
    // Same two steps as reset, in the other direction; the getters trim and normalise the values
    // before they are stored.
    SporkServerRunConfiguration.copyParams(this, configuration);
    commonParamsEditor.applyEditorTo(configuration);
  }

  @NotNull
  protected JComponent createEditor() {
    return myContentPane;
  }

  protected void initComponents() {
    // Attaches a file chooser to the path field; the field only exists because setupUI has already
    // run initServerComponents.
    RunConfigurationUIUtil.addFileChooser(RBundle.message("spork.server.run.configuration.messages.select.ruby.script.path"),
                                       myServerScriptPathTextField, project);
  }

  /**
   * createRawEditorComponent returns the labeled wrapper and hands back the inner editor through
   * the Ref; getScriptArgs and setScriptArgs use that inner editor.
   */
  protected LabeledComponent createScriptArgsComponent() {
    final String editTitle = RBundle.message("spork.server.run.configuration.messages.edit.script.args");
    final String argsLabel = RBundle.message("spork.server.run.configuration.messages.script.args");
    final Ref<RawCommandLineEditor> ref = new Ref<RawCommandLineEditor>();
    LabeledComponent component = RunConfigurationUIUtil.createRawEditorComponent(ref, editTitle, argsLabel);
    scriptArgsEditor = ref.get();
    return component;
  }    

  /**
   * Called at the start of setupUI, because the layout code then sets text on both components and
   * adds them to the grid.
   */
  private void initServerComponents() {
    myServerArgsComponent = createScriptArgsComponent();

    // The helper reports the inner text field through this Ref, the same way as the args
    // component.
    final Ref<TextFieldWithBrowseButton> ref3 = new Ref<TextFieldWithBrowseButton>();
    myServerScriptComponent = RunConfigurationUIUtil.createScriptPathComponent(ref3,
        RBundle.message("spork.server.run.configuration.messages.script.path"));
    myServerScriptPathTextField = ref3.get();
  }
  
  @Override
  public String getScriptPath() {
    // Trims and converts separators to '/', so " C:\app\spork " is stored as "C:/app/spork".
    return FileUtil.toSystemIndependentName(myServerScriptPathTextField.getText().trim());
  }

  @Override
  public String getScriptArgs() {
    return scriptArgsEditor.getText().trim();
  }

  @Override
  public void setScriptPath(String scriptPath) {
    // A null path becomes an empty field; separators are converted to the platform's own, so
    // "script/spork" shows as "script\spork" on Windows.
    myServerScriptPathTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(scriptPath)));
  }

  @Override
  public void setScriptArgs(String scriptArgs) {
    scriptArgsEditor.setText(scriptArgs);
  }

  @Override
  public SupportedTestFramework getTestFramework() {
    // The checks run in order. When no button is selected, for example when setTestFramework
    // returned early, the result falls back to RSPEC.
    if (testUnitButton.isSelected()) return SupportedTestFramework.TEST_UNIT;
    if (cucumberButton.isSelected()) return SupportedTestFramework.CUCUMBER;
    if (rspecButton.isSelected()) return SupportedTestFramework.RSPEC;
    return SupportedTestFramework.RSPEC;
  }

  @Override
  public void setTestFramework(@NotNull final SupportedTestFramework framework) {
    // A framework whose id is ":test_spec" has no button here, so the current selection is left
    // unchanged.
    if (":test_spec".equals(framework.getFrameworkId())) {
      return;
    }
    switch (framework) {
      case TEST_UNIT: {
        testUnitButton.setSelected(true);
        break;
      }
      case RSPEC: {
        rspecButton.setSelected(true);
        break;
      }
      case CUCUMBER: {
        cucumberButton.setSelected(true);
        break;
      }
      // Any other framework value has no matching button and is rejected.
      default: throw new IllegalArgumentException("Unexpected option: " + framework.toString());
    }
  }


  public JComponent getAnchor() {
    return anchor;
  }

  /**
   * Pushes one anchor into both labeled components, the framework label and the common editor, so
   * every label column has the same width.
   */
  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myServerArgsComponent.setAnchor(anchor);
    myServerScriptComponent.setAnchor(anchor);
    commonParamsEditor.setAnchor(anchor);
    frameworkLabel.setAnchor(anchor);
  }

  /**
   * Creates and lays out the form components.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    initServerComponents(); 
    myContentPane = new JPanel();
    // Eight rows and two columns. Row 0 is the script path, rows 1 to 3 hold the framework label
    // and buttons, row 4 the args, row 5 a separator, row 6 the common editor, and row 7 a spacer.
    myContentPane.setLayout(new GridLayoutManager(8, 2, new Insets(0, 0, 0, 0), -1, -1));
    frameworkLabel = new JBLabel();
    this.setLabelTextWithMnemonic(frameworkLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.configuration.settings.framework"));
    myContentPane.add(frameworkLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    cucumberButton = new JRadioButton();
    this.setButtonTextWithMnemonic(cucumberButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.cucumber"));
    myContentPane.add(cucumberButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    rspecButton = new JRadioButton();
    this.setButtonTextWithMnemonic(rspecButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.rspec"));
    myContentPane.add(rspecButton, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    testUnitButton = new JRadioButton();
    this.setButtonTextWithMnemonic(testUnitButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.testunit"));
    myContentPane.add(testUnitButton, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // Sets the same bundle text that initServerComponents already gave this component when it
    // created it.
    myServerScriptComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.server.run.configuration.messages.script.path"));
    myServerScriptComponent.setLabelLocation(BorderLayout.WEST);
    myContentPane.add(myServerScriptComponent, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myServerArgsComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.server.run.configuration.messages.script.args"));
    myServerArgsComponent.setLabelLocation(BorderLayout.WEST);
    myContentPane.add(myServerArgsComponent, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JSeparator separator1 = new JSeparator();
    myContentPane.add(separator1, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    editorPanel = new JPanel();
    editorPanel.setLayout(new BorderLayout(0, 0));
    myContentPane.add(editorPanel, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final Spacer spacer1 = new Spacer();
    // The spacer wants to grow vertically, so it takes up the extra height and keeps the fields
    // packed at the top.
    myContentPane.add(spacer1, new GridConstraints(7, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final ButtonGroup buttonGroup;
    // Grouping the buttons keeps at most one selected, which the ordered checks in
    // getTestFramework rely on.
    buttonGroup = new ButtonGroup();
    buttonGroup.add(testUnitButton);
    buttonGroup.add(cucumberButton);
    buttonGroup.add(rspecButton);
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() { return myContentPane; }

  /**
   * Sets the text and mnemonic to the specified label from the label text string.<br/>
   * The mnemonic is indicated by an '&amp;' symbol before the mnemonic character.<br/>
   * If the character before the mnemonic character is also a '&amp;', then it is not treated as a mnemonic indicator.<br/>
   * The index of the mnemonic character is also set.
   */
  private void setLabelTextWithMnemonic(final JLabel component, final String labelText) {
    // Strips '&' markers and picks the first single '&' as the mnemonic. "R&Spec" gives text
    // "RSpec", mnemonic 'S' and index 1; "A&&B" gives "A&B" with no mnemonic; a trailing '&' is
    // dropped.
    final StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < labelText.length(); i++) {
      if (labelText.charAt(i) == '&') {
      // Skips the marker so that the next character is both checked and appended.
      i++;
      if (i == labelText.length()) 
        break;
      // Only the first marker counts; a doubled '&' is kept as a literal character.
      if (!haveMnemonic && labelText.charAt(i) != '&') {
        haveMnemonic = true;
        mnemonic = labelText.charAt(i);
        // The index is taken in the stripped text, not the source string, because the markers
        // removed so far shift the positions.
        mnemonicIndex = result.length();
      }
      }
      result.append(labelText.charAt(i));
    }
    component.setText(result.toString());
    // Without a marker the component's mnemonic is left as it was.
    if (haveMnemonic) {
    component.setDisplayedMnemonic(mnemonic);
    component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
    }

  /**
   * Sets the text and mnemonic to the specified component from the button text string.<br/>
   * The mnemonic is indicated by an '&amp;' symbol before the mnemonic character.<br/>
   * If the character before the mnemonic character is also a '&amp;', then it is not treated as a mnemonic indicator.<br/>
   * The mnemonic is assigned to the component, which must inherit the {@code javax.swing.AbstractButton} class.<br/>
   * The index of the mnemonic character is also set.
   */
  private void setButtonTextWithMnemonic(final AbstractButton component, final String labelText) {
    // Same parsing as setLabelTextWithMnemonic, but the mnemonic is set on the button as its key
    // binding through setMnemonic.
    final StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < labelText.length(); i++) {
      if (labelText.charAt(i) == '&') {
      i++;
      if (i == labelText.length()) 
        break;
      if (!haveMnemonic && labelText.charAt(i) != '&') {
        haveMnemonic = true;
        mnemonic = labelText.charAt(i);
        mnemonicIndex = result.length();
      }
      }
      result.append(labelText.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
    // AbstractButton takes a char here and uses it as the button's keyboard shortcut.
    component.setMnemonic(mnemonic);
    component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
    }
}
