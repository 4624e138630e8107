package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RArrayIndexingStub;

/**
 * Stub of an indexing call (receiver[indexes]) whose call type keeps it: its call type, the command
 * when the call type keeps it, and its arguments either as names or as evaluated strings.
 */
public class RArrayIndexingStubImpl extends StubBase<RArrayIndexing> implements RArrayIndexingStub {
  private final RubyCallType myCallType;
  private final String myCommand;
  private final List<RStubName> myArgumentsAsNames;
  private final StringRefList myEvaluatedArguments;

  public RArrayIndexingStubImpl(StubElement parent, RubyCallType callType, @Nullable String command,
                       @Nullable List<RStubName> argumentsAsNames, @Nullable StringRefList evaluatedArguments) {
    super(parent, (IStubElementType) RubyStubElementTypes.ARRAY_REFERENCE);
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
    return myEvaluatedArguments != null ? myEvaluatedArguments.getStrings() : Collections.<String>emptyList();
  }

  @Override
  @NotNull
  public List<RStubName> getArgumentsAsNames() {
    return myArgumentsAsNames != null ? myArgumentsAsNames : Collections.<RStubName>emptyList();
  }

  @Override
  public String toString() {
    return "RArrayIndexingStub:" + myCallType.getCommandName();
  }
}
