package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorOptions;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorPanel;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsOptionsPane;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsUtil;

public class GenerateScaffoldPanel implements GeneratorPanel {
    private final Module myModule;
    private final ScaffoldOptionsPanel myScaffoldOptionsPanel;
    private JPanel myContentPanel;
    private GeneratorsOptionsPane myGeneratorsOptionsPane;
    private LabeledComponent myArgsComponent;
    private TextFieldWithAutoCompletion myArgsField;
    private GeneratorOptions myOptions;
    private Project myProject;

    public GenerateScaffoldPanel(String generatorName, Module module) {
        myModule = module;

        $$$setupUI$$$();
        myProject = myModule.getProject();

        myScaffoldOptionsPanel = new ScaffoldOptionsPanel();
        // if this is rspec scaffold, disable unsupported options

        if (isRspecScaffold(generatorName)) {
            myScaffoldOptionsPanel.skipTimestampsBox.setEnabled(false);
            myScaffoldOptionsPanel.forcePluralBox.setEnabled(false);
        }

        myArgsComponent.getLabel().setText(RBundle.message(
                RailsUtil.isAttachedRails_3_0_OrHigher(myModule)
                ? "dialog.generate.scaffold.label.arguments.text.rails3"
                : "dialog.generate.scaffold.label.arguments.text"
        ));
    }

    private boolean isRspecScaffold(final String generatorName) {
        return "rspec_scaffold".equals(generatorName) || generatorName.startsWith("rspec:");
    }

    private void createUIComponents() {
        myArgsComponent = createArgsComponent();
    }

    private LabeledComponent<TextFieldWithAutoCompletion<String>> createArgsComponent() {
        final Ref<TextFieldWithAutoCompletion<String>> argsFieldRef = new Ref<TextFieldWithAutoCompletion<String>>();
        final LabeledComponent<TextFieldWithAutoCompletion<String>> component =
                GenerateModelPanel.createGeneratorArgsComponent(myModule.getProject(),
                        RBundle.message(
                                RailsUtil.isAttachedRails_3_0_OrHigher(myModule)
                                ? "dialog.generate.scaffold.label.arguments.text.rails3"
                                : "dialog.generate.scaffold.label.arguments.text"
                        ), argsFieldRef);
        myArgsField = argsFieldRef.get();
        return component;
    }

    @Override
    public void initPanel(@NotNull final GeneratorOptions options, @NotNull Module module) {
        myOptions = options;
        myGeneratorsOptionsPane.initPanel(options, module);

        // scaffold
        if (myScaffoldOptionsPanel.skipTimestampsBox.isEnabled()) {
            myScaffoldOptionsPanel.skipTimestampsBox.setSelected(options.MODEL_SKIP_TIMESTAMPS);
        }
        if (myScaffoldOptionsPanel.skipMigrationBox.isEnabled()) {
            myScaffoldOptionsPanel.skipMigrationBox.setSelected(options.MODEL_SKIP_MIGRATION);
        }
        if (myScaffoldOptionsPanel.forcePluralBox.isEnabled()) {
            myScaffoldOptionsPanel.forcePluralBox.setSelected(options.SCAFFOLD_FORCE_PLURAL);
        }
    }

    @Override
    @NotNull
    public JPanel getContent() {
        return myContentPanel;
    }

    @Override
    @Nullable
    public JComponent getOptionsPanel() {
        return myScaffoldOptionsPanel.optionsPanel;
    }

    @Override
    @NotNull
    public String getGeneratorArgs() {
        final StringBuilder str = new StringBuilder();
        str.append(myArgsField.getText().trim());

        // scaffold
        if (myScaffoldOptionsPanel.skipTimestampsBox.isSelected()) {
            GeneratorsUtil.GeneratorsCmdOption.MODEL_SKIP_TIMESTAMPS.addTo(str);
        }
        if (myScaffoldOptionsPanel.skipMigrationBox.isSelected()) {
            GeneratorsUtil.GeneratorsCmdOption.MODEL_SKIP_MIGRATION.addTo(str);
        }
        if (myScaffoldOptionsPanel.forcePluralBox.isSelected()) {
            GeneratorsUtil.GeneratorsCmdOption.SCAFFOLD_FORCE_PLURAL.addTo(str);
        }
        str.append(myGeneratorsOptionsPane.getGeneratorArgs());
        return str.toString();
    }

    @Override
    public String getDataToValidate() {
        return myArgsField.getText().trim();
    }

    @Override
    @NotNull
    public JComponent getPreferredFocusedComponent() {
        return myArgsField;
    }

    @Override
    public void saveSettings(Project project) {
        myGeneratorsOptionsPane.saveSettings(project, myOptions);
        // scaffold
        if (myScaffoldOptionsPanel.skipTimestampsBox.isEnabled()) {
            myOptions.MODEL_SKIP_TIMESTAMPS = myScaffoldOptionsPanel.skipTimestampsBox.isSelected();
        }
        if (myScaffoldOptionsPanel.skipMigrationBox.isEnabled()) {
            myOptions.MODEL_SKIP_MIGRATION = myScaffoldOptionsPanel.skipMigrationBox.isSelected();
        }
        if (myScaffoldOptionsPanel.forcePluralBox.isEnabled()) {
            myOptions.SCAFFOLD_FORCE_PLURAL = myScaffoldOptionsPanel.forcePluralBox.isSelected();
        }
    }

    @Override
    @NotNull
    public String getEnvironment() {
        return myGeneratorsOptionsPane.getEnvironment();
    }

    public static class ScaffoldOptionsPanel {
        private JCheckBox skipTimestampsBox;
        private JCheckBox skipMigrationBox;
        private JCheckBox forcePluralBox;
        private JPanel optionsPanel;

        public ScaffoldOptionsPanel() {
            buildUi();
        }

        private void buildUi() {
            final JPanel wrapper = new JPanel();
            wrapper.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
            optionsPanel = new JPanel();
            optionsPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1));
            wrapper.add(optionsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
            skipTimestampsBox = new JCheckBox();
            final ResourceBundle RESOURCE_BUNDLE = java.util.ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle");

            setMnemonicText(skipTimestampsBox, RESOURCE_BUNDLE.getString("dialog.generate.model.cb.skip-timestamps"));
            optionsPanel.add(skipTimestampsBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
            skipMigrationBox = new JCheckBox();
            final ResourceBundle RESOURCE_BUNDLE1 = java.util.ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle");

            setMnemonicText(skipMigrationBox, RESOURCE_BUNDLE1.getString("dialog.generate.model.cb.skip-migration"));
            optionsPanel.add(skipMigrationBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
            forcePluralBox = new JCheckBox();
            final ResourceBundle RESOURCE_BUNDLE2 = java.util.ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle");
            setMnemonicText(forcePluralBox, RESOURCE_BUNDLE2.getString("dialog.generate.scaffold.cb.force-plural"));
            optionsPanel.add(forcePluralBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
            final Spacer spacer1 = new Spacer();
            optionsPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        }

        private void setMnemonicText(AbstractButton button, String text) {
            StringBuffer buffer = new StringBuffer();
            boolean hasMnemonic = false;
            char mnemonic = '\0';
            int mnemonicIndex = -1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '&') {
                    i++;
                    if (i == text.length()) {
                        break;
                    }
                    if (!hasMnemonic && text.charAt(i) != '&') {
                        hasMnemonic = true;
                        mnemonic = text.charAt(i);
                        mnemonicIndex = buffer.length();
                    }
                }
                buffer.append(text.charAt(i));
            }
            button.setText(buffer.toString());

            if (hasMnemonic) {
                button.setMnemonic(mnemonic);
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
    }

    /**
     * DO NOT EDIT! This is a form layout.
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        myContentPanel = new JPanel();
        myContentPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        myGeneratorsOptionsPane = new GeneratorsOptionsPane();
        myContentPanel.add(myGeneratorsOptionsPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final LabeledComponent labeledComponent1 = myArgsComponent;
        final ResourceBundle RESOURCE_BUNDLE = java.util.ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle");
        labeledComponent1.setText(RESOURCE_BUNDLE.getString("dialog.generate.scaffold.label.arguments.text"));
        myContentPanel.add(labeledComponent1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() { return myContentPanel; }

}
