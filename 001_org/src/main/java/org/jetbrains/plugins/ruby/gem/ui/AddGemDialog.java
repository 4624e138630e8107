/*
 * In update mode the constructor fills the list with the names of the SDK's installed gems;
 * otherwise the user types names into a text field, and the panel shows only the control for the
 * current mode. On OK, each chosen name becomes a requirement and all are installed for the SDK
 * and module before the dialog closes.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;

/**
 * Installs gems for an SDK: gems named by the user or, to update, the newest versions of the SDK's installed gems
 * chosen from their list. OK installs them.
 */
public class AddGemDialog extends DialogWrapper {
  @NotNull private final Sdk sdk;
  @Nullable private final Project project;
  @Nullable private final Module module;
  private final boolean update;
  private final JTextField namesField = new JTextField(30);
  private final JList gemsList = new JList();
  private List<String> gems = new ArrayList<String>();

  public AddGemDialog(@NotNull Sdk sdk, @Nullable Project project, @Nullable Module module, boolean update) {
    super(project, true);
    this.sdk = sdk;
    this.project = project;
    this.module = module;
    this.update = update;
    setTitle(update ? "Update Gems of " + sdk.getName() : "Install Gems for " + sdk.getName());
    if (update) {
      // each installed gem once, by name
      final Set<String> names = new LinkedHashSet<String>();
      // The linked set keeps one entry per name across installed versions and keeps the order of
      // first appearance: rake 10.0, rails 4.0 and rake 12.0 give rake, rails.
      for (GemInfo gem : GemManager.getInstance().getAllGems(sdk)) {
        names.add(gem.getName());
      }
      gems = new ArrayList<String>(names);
      gemsList.setListData(gems.toArray());
    }
    // init builds the panel through createCenterPanel, which reads update and gemsList, so it must
    // run after they are set.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout(0, 4));
    if (update) {
      panel.add(new JLabel("Gems to update:"), BorderLayout.NORTH);
      panel.add(new JScrollPane(gemsList), BorderLayout.CENTER);
    }
    else {
      panel.add(new JLabel("Gems to install (names, separated by spaces):"), BorderLayout.NORTH);
      panel.add(namesField, BorderLayout.CENTER);
    }
    return panel;
  }

  /**
   * The gems chosen: the selected ones of the list to update, else the names typed.
   */
  @NotNull
  List<String> getChosenGems() {
    final List<String> result = new ArrayList<String>();
    if (update) {
      for (Object value : gemsList.getSelectedValues()) {
        result.add((String)value);
      }
    }
    else {
      // The text is trimmed and split on runs of whitespace, so " rails  rake " gives rails and
      // rake. Blank text splits into one empty string, which the check drops, giving no names.
      for (String name : namesField.getText().trim().split("\\s+")) {
        if (!StringUtil.isEmpty(name)) result.add(name);
      }
    }
    return result;
  }

  @Override
  protected void doOKAction() {
    final Collection<GemDependency> dependencies = new ArrayList<GemDependency>();
    for (String name : getChosenGems()) {
      // Each name becomes a requirement built by GemDependency.any; no version is given here.
      dependencies.add(GemDependency.any(name));
    }
    final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
    // Installation happens here, before super.doOKAction closes the dialog. Whatever the call puts
    // into errors is then shown in one dialog, and nothing is shown if errors stays empty.
    GemInstallUtil.installGemsDependencies(sdk, module, dependencies, false, false, errors);
    GemUiUtil.showInstallErrors(project, errors);
    super.doOKAction();
  }

  /**
   * Drops the gem list the dialog read for the SDK.
   */
  public void cleanGems() {
    // Empties both the names held and the list shown, so in update mode no gem can be chosen
    // afterwards.
    gems = new ArrayList<String>();
    gemsList.setListData(new Object[0]);
  }
}
