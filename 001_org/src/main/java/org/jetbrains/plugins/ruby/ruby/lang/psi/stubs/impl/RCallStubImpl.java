package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;

/**
 * Stub of a call: its call type, the command when the call type keeps it, and its arguments either
 * as names or as evaluated strings.
 */
public class RCallStubImpl extends RPossibleCallStubImpl<RCall> implements RCallStub {
  public RCallStubImpl(StubElement parent, RubyCallType callType, @Nullable String command,
                       @Nullable List<RStubName> argumentsAsNames, @Nullable StringRefList evaluatedArguments) {
    super(parent, (IStubElementType) RubyStubElementTypes.CALL, callType, command, argumentsAsNames, evaluatedArguments);
  }
}
