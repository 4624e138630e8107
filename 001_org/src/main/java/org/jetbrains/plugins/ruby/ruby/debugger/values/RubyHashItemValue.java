package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

/**
 * An entry of a Hash, named by its key. It is set through its hash, not by a name, so it gets no modifier.
 */
public class RubyHashItemValue extends RubyDebugValue {
  public RubyHashItemValue(final Project project,
                           final XSourcePosition position,
                           @NotNull final String name,
                           @NotNull final RubyValue value,
                           final RubyStackFrame frame) {
    super(project, position, name, value, false, frame);
  }
}
