/*
 * Dialog that asks for extra command-line arguments for a gem action in a module; the title and OK
 * button use the action name with its first letter capitalized, and getAdditionalArguments returns
 * the editor's raw text.
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.RawCommandLineEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class BuildGemDialog extends DialogWrapper {
  private final String actionName;
  private RawCommandLineEditor commandLineEditor;

  protected BuildGemDialog(final Module module, final String action) {
    super(module.getProject());
    // For example, "push" becomes "Push", which is used both in the title and as the OK button
    // text.
    actionName = StringUtil.capitalize(action);

    final String moduleName = StringUtil.capitalize(module.getName());

    setTitle(RBundle.message("gem.build.options.dialog.title", actionName, moduleName));
    setOKButtonText(actionName);
    // Must run after actionName is set, because init builds the center panel, whose labels read
    // actionName.
    init();
  }

  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    final Ref<RawCommandLineEditor> ref = new Ref<RawCommandLineEditor>();
    final LabeledComponent<RawCommandLineEditor> component =
        RunConfigurationUIUtil.createRawEditorComponent(ref,
            RBundle.message("gem.build.options.dialog.edit.arguments", actionName),
            RBundle.message("gem.build.options.arguments"));
    // The editor comes back through the Ref; getPreferredFocusedComponent and
    // getAdditionalArguments depend on this assignment, which init makes happen before either can
    // be called.
    commandLineEditor = ref.get();
    commandLineEditor.setMinimumSize(new Dimension(350, -1));
    panel.add(component, BorderLayout.NORTH);
    return panel;
  }

  public JComponent getPreferredFocusedComponent() {
    return commandLineEditor.getTextField();
  }

  public String getAdditionalArguments() {
    return commandLineEditor.getText();
  }
}
