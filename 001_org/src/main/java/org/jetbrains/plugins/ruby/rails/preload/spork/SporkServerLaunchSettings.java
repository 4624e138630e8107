/*
 * Builds a small Swing panel where the user picks one test framework for a Spork server and
 * whether to bootstrap it, then reads those choices back. The constructor first builds the widgets
 * through initComponents, then preselects a radio button from the module's last used Spork
 * framework or, failing that, from which framework support the module has enabled. Callers read
 * the result through getSelectedFramework and performBootstrap, and embed the panel returned by
 * getContentPane.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork;

import com.intellij.openapi.module.Module;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.plugins.ruby.cucumber.RubyCucumberUtil;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class SporkServerLaunchSettings {
  private JRadioButton cucumberButton;
  private JRadioButton rspecButton;
  private JRadioButton testUnitButton;
  private JPanel rootPanel;
  private JCheckBox bootstrapCheckBox;

  public SporkServerLaunchSettings(Module module) {
    initComponents();

    RubyModuleSettings moduleSettings = RubyModuleSettings.getInstance(module);
    // Module settings may be absent, in which case the saved framework counts as missing and the
    // support checks below decide.
    final SupportedTestFramework framework = moduleSettings != null ? moduleSettings.getSporkLastUsedTestFramework() : null;
    final JRadioButton selected;
    if (framework != null) {
      switch (framework) {
        case CUCUMBER:
          selected = cucumberButton;
          break;
        case RSPEC:
          selected = rspecButton;
          break;
        case TEST_UNIT:
          selected = testUnitButton;
          break;
        // Shoulda has no button of its own, so it shows as Test::Unit, and getSelectedFramework
        // will then report TEST_UNIT, not SHOULDA.
        case SHOULDA:
          selected = testUnitButton;
          break;
        default:
          // Any other saved framework stops construction with an exception rather than leaving no
          // button chosen.
          throw new IllegalArgumentException("Test framework not supported here: " + framework.getPresentableName());
      }
    }
    else if (RubyCucumberUtil.isCucumberSupportEnabled(module)) {
      selected = cucumberButton;
    }
    else if (RSpecUtil.isRSpecSupportEnabled(module)) {
      selected = rspecButton;
    }
    else if (TestUnitUtil.isTestUnitSupportEnabled(module)) {
      selected = testUnitButton;
    }
    else {
      // With no saved choice and no detected framework support, Cucumber is the default.
      selected = cucumberButton;
    }

    if (selected != null) {
      selected.setSelected(true);
    }
  }

  public JComponent getPreferredFocusedComponent() {
    return cucumberButton;
  }

  /**
   * Returns TEST_UNIT whenever neither Cucumber nor RSpec is selected, including when no radio
   * button is selected at all.
   */
  public SupportedTestFramework getSelectedFramework() {
    if (cucumberButton.isSelected()) return SupportedTestFramework.CUCUMBER;
    if (rspecButton.isSelected()) return SupportedTestFramework.RSPEC;
    return SupportedTestFramework.TEST_UNIT;
  }

  public boolean performBootstrap() {
    return bootstrapCheckBox.isSelected();
  }

  public JComponent getContentPane() {
    return rootPanel;
  }

  private void initComponents() {
    JPanel panel = new JPanel();
    rootPanel = panel;
    // Four rows in one column: the info label in row 0, the framework panel in row 1, the
    // bootstrap check box in row 2 and a spacer in row 3 below them.
    panel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    JLabel infoLabel = new JLabel();
    loadLabelText(infoLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.info"));
    panel.add(infoLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JPanel frameworkPanel = new JPanel();
    // Three rows by two columns, indented by a 10-pixel left inset; the radio buttons fill column
    // 0 and a spacer sits in column 1.
    frameworkPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 10, 0, 0), -1, -1, false, false));
    panel.add(frameworkPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    JRadioButton cucumber = new JRadioButton();
    cucumberButton = cucumber;
    loadButtonText(cucumber, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.cucumber"));
    cucumber.setSelected(false);
    frameworkPanel.add(cucumber, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    frameworkPanel.add(new Spacer(), new GridConstraints(0, 1, 2, 1, 0, 1, 6, 1, null, null, null));
    JRadioButton rspec = new JRadioButton();
    rspecButton = rspec;
    loadButtonText(rspec, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.rspec"));
    frameworkPanel.add(rspec, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    JRadioButton testUnit = new JRadioButton();
    testUnitButton = testUnit;
    loadButtonText(testUnit, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.testunit"));
    frameworkPanel.add(testUnit, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    JCheckBox bootstrap = new JCheckBox();
    bootstrapCheckBox = bootstrap;
    loadButtonText(bootstrap, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.bootstrap"));
    panel.add(bootstrap, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    // Grouping makes the three radio buttons mutually exclusive, while the bootstrap check box
    // stays independent.
    ButtonGroup group = new ButtonGroup();
    group.add(cucumber);
    group.add(rspec);
    group.add(testUnit);
  }

  /**
   * Returns the same panel as getContentPane.
   */
  public JComponent $$$getRootComponent$$$() {
    return rootPanel;
  }

  // The first single '&' marks the mnemonic character; "&&" stands for a literal '&'
  private void loadLabelText(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Example: "R&Spec" yields the text "RSpec" with mnemonic 'S' at index 1, "A&&B" yields "A&B"
    // with no mnemonic, and a lone trailing '&' is dropped by the break.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index is taken before the character is appended, so it points at the mnemonic's
          // position in the stripped text.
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

  // The first single '&' marks the mnemonic character; "&&" stands for a literal '&'
  private void loadButtonText(AbstractButton button, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    button.setText(result.toString());
    if (haveMnemonic) {
      // setMnemonic lets the key activate the button itself, whereas the label version only sets
      // which mnemonic it displays.
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
