package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;

/**
 * The stub of a call whose call type keeps it: the call type, the command when the type keeps it,
 * and the arguments, either as the strings the call type evaluates them to or as names.
 */
public interface RPossibleCallStub<Call extends RCall> extends StubElement<Call> {
  @NotNull
  RubyCallType getCallType();

  /**
   * @return the command as written (Foo.include), or null when the call type does not keep it
   */
  @Nullable
  String getCommand();

  /**
   * @return the evaluated arguments; empty when the call type keeps names instead
   */
  @NotNull
  List<String> getEvaluatedArguments();

  /**
   * @return the arguments as names; empty when the call type keeps evaluated arguments instead
   */
  @NotNull
  List<RStubName> getArgumentsAsNames();
}
