package org.jetbrains.plugins.ruby.ruby.presentation;

import icons.RubyIcons;

import javax.swing.Icon;

/**
 * How a global variable ($name) is shown.
 */
public class RGlobalVariablePresentationUtil {
  public static Icon getIcon() {
    return RubyIcons.Ruby.Nodes.Global_variable;
  }
}
