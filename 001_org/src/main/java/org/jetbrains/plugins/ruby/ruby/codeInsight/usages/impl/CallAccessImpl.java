package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.CallAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * The receiver of a method call, "obj" in "obj.run"; the call is null when the reference is not
 * the command of a call with arguments.
 */
public class CallAccessImpl extends AccessImpl implements CallAccess {
  private final RReference myReference;
  private final RPsiElement myCalled;
  private final RCall myCall;

  public CallAccessImpl(@NotNull final RPsiElement usage, @NotNull final RReference reference,
                        @NotNull final RPsiElement called, @Nullable final RCall call) {
    super(usage);
    myReference = reference;
    myCalled = called;
    myCall = call;
  }

  public RPsiElement getCall() {
    return myCalled;
  }

  public RReference getFullReference() {
    return myReference;
  }

  @Nullable
  public RCall getRCall() {
    return myCall;
  }
}
