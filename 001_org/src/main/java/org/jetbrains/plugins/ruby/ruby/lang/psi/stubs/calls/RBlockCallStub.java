package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

/**
 * The stub of a call with a block (do ... end or { ... }): the name of the method it calls.
 */
public interface RBlockCallStub extends StubElement<RBlockCall> {
  @Nullable
  String getCommandName();
}
