package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

/**
 * A Hash: its entries are its children, named by their keys, in the order the hash keeps them.
 */
public class RubyHashValue extends RubyArrayValue {
  public RubyHashValue(final Project project,
                       final XSourcePosition position,
                       @NotNull final String name,
                       @NotNull final RubyValue value,
                       final boolean isLocal,
                       final RubyStackFrame frame) {
    super(project, position, name, value, isLocal, frame);
  }
}
