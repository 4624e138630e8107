/*
 * Keeps two names for a call with a block: the called method's name, and the text of the constant
 * a class_eval is called on. Both are stored as string references. Unlike most stubs here, it
 * takes its element type from the caller, so the element type that creates it decides which type
 * the stub reports.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;

/**
 * Stub of a call with a block: the name of the method it calls, and of the class a class_eval opens.
 */
public class RBlockCallStubImpl extends StubBase<RBlockCall> implements RBlockCallStub {
  private final StringRef myCommandName;
  private final StringRef myClassEvalName;

  public RBlockCallStubImpl(StubElement parent, IStubElementType elementType, StringRef commandName, StringRef classEvalName) {
    super(parent, elementType);
    myCommandName = commandName;
    myClassEvalName = classEvalName;
  }

  @Override
  public String getCommandName() {
    return StringRef.toString(myCommandName);
  }

  @Override
  public String getClassEvalName() {
    return StringRef.toString(myClassEvalName);
  }

  @Override
  public String toString() {
    // Only the command name is shown; the class_eval name is left out of this text.
    return "RBlockCallStub:" + getCommandName();
  }
}
