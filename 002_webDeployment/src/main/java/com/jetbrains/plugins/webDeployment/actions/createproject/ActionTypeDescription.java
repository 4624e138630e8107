package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A way to mark files when choosing them on a server: the key the marked paths are kept under,
 * and how the marking action looks.
 */
public abstract class ActionTypeDescription {
  public static final Local LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION =
    new Local("excluded", WDBundle.message("exclude.action.text"), WDBundle.message("exclude.action.description"),
              UIManager.getIcon("FileView.directoryIcon"), KeyEvent.VK_E, true);

  public final String key;
  public final String title;
  public final String description;

  protected ActionTypeDescription(String key, String title, String description) {
    this.key = key;
    this.title = title;
    this.description = description;
  }

  /**
   * A marking of files on the chooser's side, with its icon and Alt+key shortcut. A recursive
   * marking also covers everything under a marked folder.
   */
  public static class Local extends ActionTypeDescription {
    public final Icon closedIcon;
    public final int keystroke;
    public final boolean isRecursive;

    public Local(String key, String title, String description, Icon closedIcon, int keystroke, boolean isRecursive) {
      super(key, title, description);
      this.closedIcon = closedIcon;
      this.keystroke = keystroke;
      this.isRecursive = isRecursive;
    }
  }
}
