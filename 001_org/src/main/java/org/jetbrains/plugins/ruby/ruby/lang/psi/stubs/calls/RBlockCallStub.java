package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

/**
 * The stub of a call with a block (do ... end or { ... }): the name of the method it calls, and of the class a
 * class_eval opens.
 */
public interface RBlockCallStub extends StubElement<RBlockCall> {
  @Nullable
  String getCommandName();

  /**
   * @return for a class_eval or module_eval call, the name of the class or module it is called on (Dog in
   *         Zoo::Dog.class_eval); else null
   */
  @Nullable
  String getClassEvalName();
}
