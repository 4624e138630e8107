/*
 * Shared base of the call and indexing-call stubs, each of which passes in its own element type.
 * It stores the call type, the optional command and the arguments. The arguments arrive either as
 * a list of names or as a StringRefList of evaluated strings. The getters never return null for
 * either argument list: a form that is absent reads as an empty list, so callers need not know
 * which form the call type chose.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * Stub of a call whose call type keeps it (a plain call or an indexing call): its call type, the command
 * when the call type keeps it, and its arguments either as names or as evaluated strings.
 */
public abstract class RPossibleCallStubImpl<Call extends RCall> extends StubBase<Call> implements RPossibleCallStub<Call> {
  private final RubyCallType myCallType;
  private final String myCommand;
  /**
   * Kept as the very list passed in, not a copy, so later changes to the caller's list show
   * through here.
   */
  private final List<RStubName> myArgumentsAsNames;
  private final StringRefList myEvaluatedArguments;

  protected RPossibleCallStubImpl(StubElement parent, IStubElementType elementType, RubyCallType callType, @Nullable String command,
                                  @Nullable List<RStubName> argumentsAsNames, @Nullable StringRefList evaluatedArguments) {
    super(parent, elementType);
    myCallType = callType;
    myCommand = command;
    myArgumentsAsNames = argumentsAsNames;
    myEvaluatedArguments = evaluatedArguments;
  }

  @Override
  @NotNull
  public RubyCallType getCallType() {
    return myCallType;
  }

  @Override
  @Nullable
  public String getCommand() {
    return myCommand;
  }

  @Override
  @NotNull
  public List<String> getEvaluatedArguments() {
    // A null StringRefList reads as an empty list, which is the case when the call type keeps
    // names instead.
    return myEvaluatedArguments != null ? myEvaluatedArguments.getStrings() : Collections.<String>emptyList();
  }

  @Override
  @NotNull
  public List<RStubName> getArgumentsAsNames() {
    // A null list of names likewise reads as empty.
    return myArgumentsAsNames != null ? myArgumentsAsNames : Collections.<RStubName>emptyList();
  }

  @Override
  public String toString() {
    // Drops Impl from the runtime class name and appends the call type's command name, so an
    // RCallStubImpl prints as RCallStub: followed by that command name.
    return getClass().getSimpleName().replace("Impl", "") + ":" + myCallType.getCommandName();
  }
}
