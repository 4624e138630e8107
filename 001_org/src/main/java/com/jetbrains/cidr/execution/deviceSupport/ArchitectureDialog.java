/*
 * Asks the user to pick a CPU architecture for a device model that was not recognized, and whether
 * that model and architecture should be reported. The constructor builds the Swing components by
 * hand, then DialogWrapper.init() calls createCenterPanel, which fills the list from
 * AMDeviceManager.AMDeviceDatabase.ARCHS_DESCENDING, ties selection changes to the OK button and
 * fills in the title text. Only a Save button is shown and the cancel action is disabled, so
 * callers read getResult and the checkbox state once the dialog closes.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.UIUtil;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchitectureDialog extends DialogWrapper {
  private JPanel mainPanel;
  private JCheckBox reportCheckBox;
  private JBList architectureList;
  private JBLabel titleLabel;
  @NotNull
  private final String deviceModel;
  @NotNull
  private final String deviceName;

  protected ArchitectureDialog(@Nullable Project project, @NotNull String deviceModel, @NotNull String deviceName) {
    super(project);
    this.deviceModel = deviceModel;
    this.deviceName = deviceName;
    // buildLayout has to run before init(), because init() calls createCenterPanel, which uses
    // architectureList and titleLabel; the other order would dereference null fields.
    this.buildLayout();
    this.init();
    this.setOKButtonText("Save");
    this.getCancelAction().setEnabled(false);
    // Nothing is selected yet, so this starts Save disabled.
    this.updateOkButton();
  }

  @Override
  @NotNull
  protected Action[] createActions() {
    // Only OK is returned, so no Cancel button appears.
    return new Action[]{this.getOKAction()};
  }

  @Override
  @Nullable
  protected JComponent createCenterPanel() {
    this.architectureList.setModel(new CollectionListModel(AMDeviceManager.AMDeviceDatabase.ARCHS_DESCENDING));
    this.architectureList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        ArchitectureDialog.this.updateOkButton();
      }
    });
    // Single selection, so there is at most one result.
    this.architectureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.architectureList.setBorder(IdeBorderFactory.createBorder());
    // The two %s slots take the device model first and the device name second, and the html tags
    // let the br split the text onto two lines.
    this.titleLabel.setText(String.format("<html>" + ApplicationNamesInfo.getInstance().getProductName() + " has detected unknown device model %s.<br>Please specify %s's CPU architecture:<html>", this.deviceModel, this.deviceName));
    return this.mainPanel;
  }

  private void updateOkButton() {
    // Save is enabled only while a row is selected, including after a row is deselected.
    this.setOKActionEnabled(this.architectureList.getSelectedValue() != null);
  }

  @NotNull
  public String getResult() {
    // Save is clickable only with a selection, so after Save this returns one of the
    // ARCHS_DESCENDING values.
    return (String)this.architectureList.getSelectedValue();
  }

  public boolean reportToJetBrains() {
    // Defaults to true, since buildLayout checks the box.
    return this.reportCheckBox.isSelected();
  }

  private void buildLayout() {
    this.mainPanel = new JPanel();
    // Three rows in one column hold the title in row 0, the list in row 1 and the checkbox in row
    // 2; the -1 gaps leave spacing to the layout.
    this.mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    this.architectureList = new JBList();
    Font architectureListFont = this.architectureList.getFont();
    // Keeps the list's font name and style but fixes its size at 14 points.
    this.architectureList.setFont(new Font(architectureListFont.getName(), architectureListFont.getStyle(), 14));
    this.mainPanel.add(this.architectureList, new GridConstraints(1, 0, 1, 1,
      GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    this.reportCheckBox = new JCheckBox();
    Font reportCheckBoxFont = this.reportCheckBox.getFont();
    this.reportCheckBox.setFont(new Font(reportCheckBoxFont.getName(), reportCheckBoxFont.getStyle(), reportCheckBoxFont.getSize()));
    this.reportCheckBox.setSelected(true);
    this.reportCheckBox.setText("Send device model and architecture to JetBrains");
    this.mainPanel.add(this.reportCheckBox, new GridConstraints(2, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
      GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    this.titleLabel = new JBLabel();
    // createCenterPanel replaces this text with the formatted prompt.
    this.titleLabel.setText("Title placeholder");
    this.titleLabel.setComponentStyle(UIUtil.ComponentStyle.SMALL);
    this.mainPanel.add(this.titleLabel, new GridConstraints(0, 0, 1, 1,
      GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * Returns the same root panel that createCenterPanel hands to the dialog.
   */
  public JComponent $$$getRootComponent$$$() {
    return this.mainPanel;
  }

}
