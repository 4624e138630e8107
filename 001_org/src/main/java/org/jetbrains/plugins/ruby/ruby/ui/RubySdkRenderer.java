package org.jetbrains.plugins.ruby.ruby.ui;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;

/**
 * Shows Ruby SDKs in lists and combo boxes by their name, marking RVM's interpreters and, if asked, giving the
 * interpreter's path; other values are shown as the wrapped renderer shows them.
 */
public class RubySdkRenderer implements ListCellRenderer {
  @NonNls private static final String RVM_PREFIX = "RVM: ";
  @NonNls private static final String NO_SDK = "<No SDK>";

  private final ListCellRenderer myOriginal;
  private final boolean myShowHomePath;
  private final boolean myMarkRvm;

  public RubySdkRenderer(@NotNull final ListCellRenderer original, final boolean showHomePath, final boolean markRvm) {
    myOriginal = original;
    myShowHomePath = showHomePath;
    myMarkRvm = markRvm;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
                                                final boolean cellHasFocus) {
    final Object shown = value instanceof Sdk ? getSdkText((Sdk)value, myShowHomePath, myMarkRvm) : value == null ? NO_SDK : value;
    return myOriginal.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
  }

  /**
   * The SDK's name, after "RVM: " for an RVM interpreter when marked, followed by its interpreter's path in
   * parentheses when shown.
   */
  @NotNull
  public static String getSdkText(@NotNull final Sdk sdk, final boolean showHomePath, final boolean markRvm) {
    String text = sdk.getName();
    if (markRvm && RVMSupportUtil.isRVMInterpreter(sdk)) {
      text = RVM_PREFIX + text;
    }
    if (showHomePath && sdk.getHomePath() != null) {
      text += " (" + FileUtil.toSystemDependentName(sdk.getHomePath()) + ")";
    }
    return text;
  }

  /**
   * Typing in the combo box selects the first SDK (from the selected one on) whose name starts with what was typed
   * since the last pause.
   */
  public static void installSdkNameSpeedSearch(@NotNull final JComboBox comboBox) {
    comboBox.setKeySelectionManager(new JComboBox.KeySelectionManager() {
      private final StringBuilder myPrefix = new StringBuilder();
      private long myLastTyped;

      @Override
      public int selectionForKey(final char key, final ComboBoxModel model) {
        final long now = System.currentTimeMillis();
        if (now - myLastTyped > 1000) myPrefix.setLength(0);
        myLastTyped = now;
        myPrefix.append(Character.toLowerCase(key));
        final int size = model.getSize();
        final int selected = Math.max(0, comboBox.getSelectedIndex());
        for (int i = 0; i < size; i++) {
          final Object item = model.getElementAt((selected + i) % size);
          if (item instanceof Sdk && ((Sdk)item).getName().toLowerCase().startsWith(myPrefix.toString())) {
            return (selected + i) % size;
          }
        }
        return -1;
      }
    });
  }
}
