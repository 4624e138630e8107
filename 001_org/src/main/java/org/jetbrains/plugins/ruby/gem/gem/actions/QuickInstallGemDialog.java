/*
 * Builds a dialog for choosing the version and options of a gem install; the caller reads the
 * choices back through the getter methods once it closes. The constructor first builds the Swing
 * layout in code, then fills the version combo from the given collection, hides the
 * additional-parameters row and calls init(), which takes the panel from createCenterPanel. Label
 * and checkbox texts come from a resource bundle, and an '&' in them marks the mnemonic character.
 */
package org.jetbrains.plugins.ruby.gem.gem.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ArrayUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public class QuickInstallGemDialog extends DialogWrapper {
  private JPanel rootPanel;
  private JCheckBox installDependenciesCheckBox;
  private JComboBox versionComboBox;
  private JTextField additionalParamsField;
  private JCheckBox generateDocsCheckBox;
  private JLabel additionalParamsLabel;

  /**
   * The collection must hold at least one version, because selecting index 0 in an empty combo
   * model throws IllegalArgumentException.
   */
  public QuickInstallGemDialog(Project project, GemInfo gemInfo, Collection<String> availableVersions) {
    super(project);
    // Must run before init(), because init() asks createCenterPanel for rootPanel, which is null
    // until this call builds it.
    initComponents();
    setTitle("Install " + gemInfo.getName() + " gem");
    versionComboBox.setModel(new DefaultComboBoxModel(ArrayUtil.toStringArray(availableVersions)));
    versionComboBox.setSelectedIndex(0);
    // The parameters row is hidden, so additionalParams() returns the field's initial empty text
    // unless something else changes it.
    additionalParamsLabel.setVisible(false);
    additionalParamsField.setVisible(false);
    setOKButtonText(RBundle.message("gems.add.dialog.install"));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return rootPanel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return versionComboBox;
  }

  public boolean generateDocs() {
    return generateDocsCheckBox.isSelected();
  }

  public boolean installDependencies() {
    return installDependenciesCheckBox.isSelected();
  }

  public String additionalParams() {
    return additionalParamsField.getText();
  }

  public String getVersion() {
    // The cast holds because the model is built only from the String array made from
    // availableVersions.
    return (String)versionComboBox.getSelectedItem();
  }

  /**
   * Lays out a five-row, two-column grid inside a root panel with a 10-pixel margin: the version
   * label and combo in row 0, the parameters label and field in row 1, the two checkboxes spanning
   * both columns in rows 2 and 3, and a growing vertical spacer in row 4 that takes up extra
   * height.
   */
  private void initComponents() {
    rootPanel = new JPanel();
    rootPanel.setLayout(new GridLayoutManager(1, 1,new Insets(10, 10, 10, 10), -1, -1, false, false));

    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(5, 2,new Insets(0, 0, 0, 0), -1, -1, false, false));
    rootPanel.add(panel1, new GridConstraints(0, 0, 1, 1,
      GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
      GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK,
      null, null, null));

    final JLabel jLabel1 = new JLabel();
    setLabelTextWithMnemonic(jLabel1, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("gems.add.dialog.version.to.install"));
    panel1.add(jLabel1, new GridConstraints(0, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
      null, null, null));

    additionalParamsLabel = new JLabel();
    setLabelTextWithMnemonic(additionalParamsLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("gems.quick.additional.params"));
    panel1.add(additionalParamsLabel, new GridConstraints(1, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
      null, null, null));

    versionComboBox = new JComboBox();
    panel1.add(versionComboBox, new GridConstraints(0, 1, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
      GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
      null, null, null));

    additionalParamsField = new JTextField();
    // The field asks for a preferred width of 150 pixels, and its height is left unset as -1.
    panel1.add(additionalParamsField, new GridConstraints(1, 1, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED,
      null, new Dimension(150, -1), null));

    generateDocsCheckBox = new JCheckBox();
    setButtonTextWithMnemonic(generateDocsCheckBox, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("gems.add.dialog.generate.documentation"));
    panel1.add(generateDocsCheckBox, new GridConstraints(3, 0, 1, 2,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
      null, null, null));

    installDependenciesCheckBox = new JCheckBox();
    setButtonTextWithMnemonic(installDependenciesCheckBox, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
      .getString("gems.add.dialog.autoadd.install"));
    // Installing dependencies starts checked, while generating documentation starts unchecked.
    installDependenciesCheckBox.setSelected(true);
    panel1.add(installDependenciesCheckBox, new GridConstraints(2, 0, 1, 2,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
      null, null, null));

    panel1.add(new Spacer(), new GridConstraints(4, 0, 1, 2,
      GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
      GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
      null, null, null));

    // Linking each label to its component lets the label's mnemonic move focus to that component.
    jLabel1.setLabelFor(versionComboBox);
    additionalParamsLabel.setLabelFor(additionalParamsField);
  }

  public JComponent $$$getRootComponent$$$() {
    return rootPanel;
  }
  
  /**
   * Strips '&' markers from the text and makes the character after the first single '&' the
   * mnemonic, with its index counted in the stripped text; "&&" gives a literal '&', and a
   * trailing lone '&' is dropped. For example, "Save && E&xit" gives the text "Save & Exit" with
   * mnemonic 'x' at index 8.
   */
  private void setLabelTextWithMnemonic(JLabel label, String text) {
    StringBuffer bufText = new StringBuffer();
    boolean bMnemonicFound = false;
    char chMnemonic = '\0';
    int nIdx = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // An '&' at the very end has no character after it, so the loop stops without appending
        // anything.
        if (i == text.length()) {
          break;
        }
        if (!bMnemonicFound && text.charAt(i) != '&') {
          bMnemonicFound = true;
          chMnemonic = text.charAt(i);
          nIdx = bufText.length();
        }
      }
      bufText.append(text.charAt(i));
    }
    label.setText(bufText.toString());
    if (bMnemonicFound) {
      label.setDisplayedMnemonic(chMnemonic);
      label.setDisplayedMnemonicIndex(nIdx);
    }
  }

  /**
   * Uses the same '&' parsing as setLabelTextWithMnemonic, but sets the mnemonic on the button
   * through setMnemonic.
   */
  private void setButtonTextWithMnemonic(AbstractButton button, String text) {
    StringBuffer bufText = new StringBuffer();
    boolean bMnemonicFound = false;
    char chMnemonic = '\0';
    int nIdx = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!bMnemonicFound && text.charAt(i) != '&') {
          bMnemonicFound = true;
          chMnemonic = text.charAt(i);
          nIdx = bufText.length();
        }
      }
      bufText.append(text.charAt(i));
    }
    button.setText(bufText.toString());
    if (bMnemonicFound) {
      button.setMnemonic(chMnemonic);
      button.setDisplayedMnemonicIndex(nIdx);
    }
  }
}
