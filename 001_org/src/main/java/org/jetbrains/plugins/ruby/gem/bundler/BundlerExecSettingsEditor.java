package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

public class BundlerExecSettingsEditor<T extends AbstractRubyRunConfiguration> extends SettingsEditor<T> {
    private JPanel rootPanel;
    private JCheckBox bundleExecCheckBox;
    private JLabel warningLabel;

    public BundlerExecSettingsEditor() {
        buildPanel();
        warningLabel.setIcon(UIUtil.getBalloonInformationIcon());
    }

    @Override
    protected void resetEditorFrom(T runConfiguration) {
        final BundleExecSettings settings = BundleExecSettings.getFrom(runConfiguration);
        final boolean requireBundleExecUse = BundlerRunConfigurationExtension.isTestUnitLoadPathPatchRequired(runConfiguration);
        bundleExecCheckBox.setSelected(settings.isBundleExecEnabled || requireBundleExecUse);

        final boolean gemFoundAndCanBeEnabled = (BundlerRunConfigurationExtension.getBundlerGem(runConfiguration, true) != null);
        bundleExecCheckBox.setEnabled(gemFoundAndCanBeEnabled && !requireBundleExecUse);
        warningLabel.setVisible(requireBundleExecUse);
    }

    @Override
    protected void applyEditorTo(T runConfiguration) throws ConfigurationException {
        final BundleExecSettings newSettings = new BundleExecSettings();

        if (bundleExecCheckBox.isEnabled())
            newSettings.isBundleExecEnabled = bundleExecCheckBox.isSelected();

        BundleExecSettings.putTo(runConfiguration, newSettings);
    }

    @Override
    @NotNull
    protected JComponent createEditor() {
        return rootPanel;
    }

    private void buildPanel() {
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
        bundleExecCheckBox = new JCheckBox();
        this.$$$setButtonTextWithMnemonic$$$(bundleExecCheckBox, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.extension.bundler.checkbox.enable.bundle.exec"));
        rootPanel.add(bundleExecCheckBox, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        rootPanel.add(spacer1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        warningLabel = new JLabel();
        this.$$$setLabelTextWithMnemonic$$$(warningLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.extension.bundler.label.bundle.exec.required.warning"));
        rootPanel.add(warningLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        rootPanel.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 1, new Dimension(20, -1), new Dimension(20, -1), new Dimension(20, -1)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$setLabelTextWithMnemonic$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\u0000';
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
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$setButtonTextWithMnemonic$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\u0000';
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
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
