/*
 * Shows a debugged value like any RubyDebugValue, with the same text, class name, children and
 * modifier. It differs only in the primitive icon that getIcon returns.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

/**
 * A number or another value shown by its text alone, with the icon of a primitive.
 */
public class RubyPrimitiveValue extends RubyDebugValue {
  /**
   * The frame comes second here, unlike in the other value classes; it is passed on to the base
   * constructor in its usual place, last.
   */
  public RubyPrimitiveValue(final Project project,
                            final RubyStackFrame frame,
                            final XSourcePosition position,
                            @NotNull final String name,
                            @NotNull final RubyValue value,
                            final boolean isLocal) {
    super(project, position, name, value, isLocal, frame);
  }

  @Override
  protected Icon getIcon() {
    return AllIcons.Debugger.Db_primitive;
  }
}
