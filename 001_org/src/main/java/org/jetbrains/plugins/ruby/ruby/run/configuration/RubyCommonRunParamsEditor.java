/*
 * A Swing panel of the settings every Ruby run configuration shares, kept in step with an
 * AbstractRubyRunConfiguration: resetEditorFrom copies the configuration into the fields, and
 * applyEditorTo copies the fields back. The panel is a two-column GridBagLayout built once in the
 * constructor, with labels on the left and stretching fields on the right, plus a hidden hint row.
 * Choosing a module notifies the registered change listeners, and the check box turns the SDK
 * combo on or off.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * The part of the Ruby run configurations' editors that every one of them has: interpreter arguments,
 * working directory, module, and an interpreter of its own instead of the module's.
 */
public class RubyCommonRunParamsEditor {
  private final JPanel myMainPanel = new JPanel(new GridBagLayout());
  private final JTextField myRubyArgs = new JTextField();
  private final JTextField myWorkingDirectory = new JTextField();
  private final JComboBox myModules = new JComboBox();
  private final JCheckBox myUseAlternativeSdk = new JCheckBox(RBundle.message("run.configuration.alternative.sdk.label"));
  private final JComboBox mySdks = new JComboBox();
  private final JLabel myRubyArgsLabel = new JLabel(RBundle.message("run.configuration.ruby.args.label"));
  private final JLabel myWorkingDirectoryLabel = new JLabel(RBundle.message("run.configuration.working.directory.label"));
  private final JLabel myModuleLabel = new JLabel(RBundle.message("run.configuration.module.label"));
  private final JLabel myGemHint = new JLabel();
  /**
   * Called in the order they were added, each with a ChangeEvent whose source is this editor.
   */
  private final List<ChangeListener> myModuleListeners = new ArrayList<ChangeListener>();
  /**
   * Starts as the working directory label; setAnchor replaces it.
   */
  private JComponent myAnchor;

  public RubyCommonRunParamsEditor(@NotNull final AbstractRubyRunConfiguration configuration) {
    final DefaultComboBoxModel modules = new DefaultComboBoxModel();
    // Lists every module of the project. DefaultComboBoxModel selects the first element added, so
    // some module is chosen even before a reset.
    for (Module module : ModuleManager.getInstance(configuration.getProject()).getModules()) {
      modules.addElement(module);
    }
    myModules.setModel(modules);
    final DefaultComboBoxModel sdks = new DefaultComboBoxModel();
    // Only Ruby SDKs from the global table are offered.
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      if (RubySdkType.isRubySdk(sdk)) sdks.addElement(sdk);
    }
    mySdks.setModel(sdks);
    // Fires on every action event of the combo, including those from setSelectedItem in
    // resetEditorFrom. Listeners can only be added after construction, so the reset at the end of
    // the constructor reaches none.
    myModules.addActionListener(e -> {
      final ChangeEvent event = new ChangeEvent(this);
      for (ChangeListener listener : myModuleListeners) {
        listener.stateChanged(event);
      }
    });
    // Only user clicks reach this; setSelected fires no action event, so resetEditorFrom sets the
    // enabled state itself.
    myUseAlternativeSdk.addActionListener(e -> mySdks.setEnabled(myUseAlternativeSdk.isSelected()));
    // Rows 0 to 3: each has a label in column 0 and its field in column 1.
    addRow(0, myRubyArgsLabel, myRubyArgs);
    addRow(1, myWorkingDirectoryLabel, myWorkingDirectory);
    addRow(2, myModuleLabel, myModules);
    addRow(3, myUseAlternativeSdk, mySdks);
    final GridBagConstraints hint = new GridBagConstraints();
    // Row 4 spans both columns and stays hidden until setGemName gives a gem name.
    hint.gridy = 4;
    hint.gridwidth = 2;
    hint.anchor = GridBagConstraints.WEST;
    myGemHint.setVisible(false);
    myMainPanel.add(myGemHint, hint);
    myAnchor = myWorkingDirectoryLabel;
    resetEditorFrom(configuration);
  }

  private void addRow(final int row, @NotNull final JComponent label, @NotNull final JComponent field) {
    // One constraints object serves both cells; GridBagLayout copies the constraints on add, so
    // changing them after the label is added does not affect it.
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = row;
    constraints.insets = new Insets(2, 0, 2, 4);
    constraints.anchor = GridBagConstraints.WEST;
    myMainPanel.add(label, constraints);
    constraints.gridx = 1;
    // Only the field takes the extra width, so labels keep their natural width.
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    myMainPanel.add(field, constraints);
  }

  @NotNull
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  /**
   * The label the other labels of an editor line up with.
   */
  public JComponent getAnchor() {
    return myAnchor;
  }

  public void setAnchor(@Nullable final JComponent anchor) {
    myAnchor = anchor;
    // Each label gets the wider of the anchor's preferred width and its own minimum width, and
    // keeps its height. With a null anchor, the preferred sizes are cleared and the layout
    // computes them again. The alternative SDK check box is not aligned.
    final int width = anchor != null ? anchor.getPreferredSize().width : 0;
    for (JComponent label : new JComponent[]{myRubyArgsLabel, myWorkingDirectoryLabel, myModuleLabel}) {
      label.setPreferredSize(anchor != null ? new java.awt.Dimension(Math.max(width, label.getMinimumSize().width),
                                                                     label.getPreferredSize().height) : null);
    }
  }

  /**
   * The module chosen in the editor.
   */
  @Nullable
  public Module getModule() {
    // Null when the project has no modules.
    return (Module)myModules.getSelectedItem();
  }

  /**
   * Told when another module is chosen.
   */
  public void addModuleChangedListener(@NotNull final ChangeListener listener) {
    myModuleListeners.add(listener);
  }

  /**
   * While hidden, applyEditorTo leaves the configuration's working directory unchanged.
   */
  public void setWorkDirVisible(final boolean visible) {
    myWorkingDirectoryLabel.setVisible(visible);
    myWorkingDirectory.setVisible(visible);
  }

  public void resetEditorFrom(@NotNull final AbstractRubyRunConfiguration configuration) {
    myRubyArgs.setText(configuration.getRubyArgs());
    // paths are stored with '/' and shown the platform's way
    myWorkingDirectory.setText(FileUtil.toSystemDependentName(configuration.getWorkingDirectory()));
    final Module module = configuration.getModule();
    // With no module in the configuration, the current selection stays.
    if (module != null) myModules.setSelectedItem(module);
    myUseAlternativeSdk.setSelected(configuration.shouldUseAlternativeSdk());
    if (configuration.getAlternativeSdk() != null) mySdks.setSelectedItem(configuration.getAlternativeSdk());
    mySdks.setEnabled(configuration.shouldUseAlternativeSdk());
  }

  public void applyEditorTo(@NotNull final AbstractRubyRunConfiguration configuration) {
    configuration.setRubyArgs(myRubyArgs.getText());
    // Surrounding blanks are dropped.
    if (myWorkingDirectory.isVisible()) configuration.setWorkingDirectory(myWorkingDirectory.getText().trim());
    configuration.setModule(getModule());
    configuration.setShouldUseAlternativeSdk(myUseAlternativeSdk.isSelected());
    // The chosen SDK is stored even when the check box is off.
    configuration.setAlternativeSdk((Sdk)mySdks.getSelectedItem());
  }

  /**
   * Names the gem whose script the configuration runs; shown under the fields.
   */
  public void setGemName(@Nullable final String gemName) {
    // Without a name, the text is emptied as well as hidden.
    myGemHint.setText(gemName != null ? RBundle.message("run.configuration.gem.runner.hint", gemName) : "");
    myGemHint.setVisible(gemName != null);
  }
}
