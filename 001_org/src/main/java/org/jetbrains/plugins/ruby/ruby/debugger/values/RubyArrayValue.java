package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

/**
 * An Array: its elements are its children, in their index order. An element ("[0]") is no name that can be
 * assigned, so elements get no modifier.
 */
public class RubyArrayValue extends RubyDebugValue {
  public RubyArrayValue(final Project project,
                        final XSourcePosition position,
                        @NotNull final String name,
                        @NotNull final RubyValue value,
                        final boolean isLocal,
                        final RubyStackFrame frame) {
    super(project, position, name, value, isLocal, frame);
  }

  @Override
  protected Icon getIcon() {
    return AllIcons.Debugger.Db_array;
  }

  @Override
  public void computeChildren(@NotNull final XCompositeNode node) {
    RubyDebuggerSupportUtils.addRubyVariablesToNode(myProject, myPosition, node, myValue.getVariables(), myFrame, false, true);
  }
}
