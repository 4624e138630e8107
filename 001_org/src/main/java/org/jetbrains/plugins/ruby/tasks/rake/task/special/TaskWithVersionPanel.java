/*
 * Builds and runs a Swing form for a rake task that takes a version. The form has a description
 * pane, a version combo, a Rails environment combo and a trace check box. The constructor first
 * lays out the components, then passes them with the task's description, full command and module
 * to TaskUIUtil to be filled. initBeforeShow copies version, environment and trace from an
 * existing rake run configuration into the controls. applyToConfiguration writes the chosen values
 * back into a configuration's environment map and, when the configuration supports it, into its
 * trace option.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.OptionTraceConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class TaskWithVersionPanel extends RakeActionPanel {

  private JComboBox railsEnvCombo;
  private JComboBox versionCombo;
  private JPanel contentPanel;
  private JTextPane descriptionPane;
  private JCheckBox traceCheckBox;

  public TaskWithVersionPanel(@NotNull final RakeTask task, @Nullable final VirtualFile rakeFilePath, @NotNull final Module m) {
    super();
    // Order matters: setupUI assigns every component field, so initComponents would receive null
    // components if it ran first.
    setupUI();
    initComponents(task, m, rakeFilePath);
  }

  @Override
  public void applyToConfiguration(@NotNull final AbstractRubyRunConfiguration conf) {
    // Environment and version go through the map returned by getEnvs. Trace is set only for
    // configurations implementing OptionTraceConfigurationParams; any other configuration keeps
    // its own trace state.
    applyEnvs(conf.getEnvs());
    if (conf instanceof OptionTraceConfigurationParams) {
      TaskUIUtil.applyTraceOptionInfo((OptionTraceConfigurationParams)conf, traceCheckBox);
    }
  }

  @Override
  public void initBeforeShow(final @Nullable RunnerAndConfigurationSettings settings) {
    // With null settings the controls keep the values initComponents gave them.
    if (settings != null) {
      // The cast assumes the settings hold a RakeRunConfiguration; any other configuration type
      // throws ClassCastException here.
      final RakeRunConfiguration configuration = (RakeRunConfiguration)settings.getConfiguration();
      TaskUIUtil.preselectVersionAndSetEnvironmentFrom(configuration, versionCombo, railsEnvCombo);
      TaskUIUtil.setTraceOptionFromRunConfiguration(configuration, traceCheckBox);
    }
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return versionCombo;
  }

  @Override
  public JComponent getContentPane() {
    return contentPanel;
  }

  /**
   * Both calls write into the same env map, environment first, then migration version.
   */
  private void applyEnvs(@NotNull final Map<String, String> envs) {
    TaskUIUtil.applyTaskEnvironmentInfo(envs, railsEnvCombo);
    TaskUIUtil.applyMigrationVersionInfo(envs, versionCombo);
  }


  private void initComponents(final RakeTask task, final Module m, final @Nullable VirtualFile rakeFilePath) {
    TaskUIUtil.initTaskDescLabel_Component(task.getDescription(), descriptionPane);
    TaskUIUtil.initRailsEnvsCB_Component(task.getFullCommand(), railsEnvCombo, m);
    TaskUIUtil.initRailsDBVersionCB_Component(m, task.getFullCommand(), rakeFilePath, versionCombo);
    // Runs last so the size limits are computed after the description pane has been filled from
    // the same description text.
    TaskUIUtil.setPanelSizeRestrictions(task.getDescription(), descriptionPane, contentPanel);
  }

  // Builds the form layout and its components.
  private void setupUI() {
    final JPanel panel = new JPanel();
    contentPanel = panel;
    // Four rows in one column: row 0 is the description, row 1 the version/environment grid, row 2
    // the trace check box, and row 3 a spacer that takes spare height and keeps the others at the
    // top.
    panel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel container = new JPanel();
    // Two rows by three columns: labels in column 0. The version combo spans columns 1 and 2,
    // while the environment combo takes only column 1 and a growing spacer fills column 2, so the
    // environment combo stays narrower.
    container.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(container, new GridConstraints(1, 0, 1, 1,
      GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JLabel versionLabel = new JLabel();
    loadLabelText(versionLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("rake.action.execute.task.version.dialog.version.label"));
    container.add(versionLabel, new GridConstraints(0, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JComboBox versionBox = new JComboBox();
    versionCombo = versionBox;
    // Not editable, so a version can only be chosen from the listed entries, never typed.
    versionBox.setEditable(false);
    container.add(versionBox, new GridConstraints(0, 1, 1, 2,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
      GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel envLabel = new JLabel();
    loadLabelText(envLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("rake.action.execute.task.dialog.rails.env.label"));
    container.add(envLabel, new GridConstraints(1, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JComboBox envBox = new JComboBox();
    railsEnvCombo = envBox;
    container.add(envBox, new GridConstraints(1, 1, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
      GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    container.add(new Spacer(), new GridConstraints(1, 2, 1, 1,
      GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
      GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    panel.add(new Spacer(), new GridConstraints(3, 0, 1, 1,
      GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
      GridConstraints.SIZEPOLICY_CAN_SHRINK,
      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JTextPane pane = new JTextPane();
    descriptionPane = pane;
    pane.setEnabled(true);
    // The panel background plus setEditable(false) below make the text pane read like a label
    // rather than an input field.
    pane.setBackground(UIManager.getColor("Panel.background"));
    pane.setText("Text");
    pane.setEditable(false);
    panel.add(pane, new GridConstraints(0, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JCheckBox traceBox = new JCheckBox();
    traceCheckBox = traceBox;
    loadButtonText(traceBox, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("rake.action.execute.task.version.dialog.trace.cb"));
    traceBox.setToolTipText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("run.configuration.rake.task.options.trace"));
    panel.add(traceBox, new GridConstraints(2, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
      GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // Ties each label's mnemonic to its combo, so pressing the label's mnemonic key moves focus to
    // the combo.
    versionLabel.setLabelFor(versionBox);
    envLabel.setLabelFor(envBox);
  }

  /**
   * Returns the same panel as getContentPane.
   */
  public JComponent $$$getRootComponent$$$() {
    return contentPanel;
  }

  // Sets the label text; the first single '&' marks the mnemonic, "&&" stands for a literal '&'.
  private void loadLabelText(JLabel label, String text) {
    final StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // On '&' the index jumps to the next character, which is then appended, so the marker itself
    // is dropped. mnemonicIndex is taken before that append and points at the mnemonic inside the
    // stripped text. Example: "A&b c" gives text "Ab c" with mnemonic 'b' at index 1.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A lone '&' at the very end ends the loop and adds nothing.
        if (i == text.length()) {
          break;
        }
        // For "&&" the second character is '&', so no mnemonic is taken and that '&' is appended
        // as a literal. Only the first qualifying marker counts; later single markers are just
        // removed.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  // Sets the button text; the first single '&' marks the mnemonic, "&&" stands for a literal '&'.
  private void loadButtonText(AbstractButton button, String text) {
    final StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Same parsing as loadLabelText, but the result goes to setMnemonic on the button. Example:
    // "Run &with x" gives "Run with x" with mnemonic 'w' at index 4, because "Run " is already
    // four characters long.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    button.setText(result.toString());
    // Without a marker the button keeps whatever mnemonic it already had; nothing is reset.
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
