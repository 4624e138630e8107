/*
 * Element type for Ruby method calls, built on RPossibleCallStubElementType. It creates RCallImpl
 * from an AST node or from a stub, and builds RCallStubImpl from the call pieces passed to
 * createStub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RCallStubImpl;

public class RCallStubElementType extends RPossibleCallStubElementType<RCallStub, RCall> {
  public RCallStubElementType(@NonNls String s) {
    super(s);
  }

  public PsiElement createElement(ASTNode node) {
    return new RCallImpl(node);
  }

  public RCall createPsi(@NotNull RCallStub callStub) {
    return new RCallImpl(callStub);
  }

  protected RCallStub createStub(StubElement parent, List<RStubName> parts,
                                 RubyCallType callType, String callName, StringRefList sourcePart) {
    // The arguments are reordered for RCallStubImpl, which expects callType and callName ahead of
    // the name parts and the source part.
    return new RCallStubImpl(parent, callType, callName, parts, sourcePart);
  }
}
