package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Shows a class or module in a list by its qualified name.
 */
public class RubyClassCellRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
                                                final boolean cellHasFocus) {
    return super.getListCellRendererComponent(list, value instanceof RContainer ? getClassText((RContainer) value) : value, index,
                                              isSelected, cellHasFocus);
  }

  /**
   * @return the qualified name of a class or module, the plain name of any other container
   */
  @NotNull
  public static String getClassText(@NotNull final RContainer container) {
    final String name = container instanceof RClass ? ((RClass) container).getQualifiedName()
                        : container instanceof RModule ? ((RModule) container).getQualifiedName() : container.getName();
    return name != null ? name : "";
  }
}
