package com.jetbrains.plugins.webDeployment.actions.createproject;

import javax.swing.Icon;
import javax.swing.UIManager;

public class ServerTreeForm {
  /**
   * Marks the folder chosen as the project's root.
   */
  public static final Icon PROJECT_ICON = UIManager.getIcon("FileView.computerIcon");

  private ServerTreeForm() {
  }
}
