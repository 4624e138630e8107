package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import java.io.IOException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RDoBlockCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassEvalIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RBlockCallStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * Calls with a do ... end block; their stub keeps the name of the called method (and of the class a class_eval
 * opens).
 */
public class RDoBlockCallStubElementType extends RubyStubElementType<RBlockCallStub, RBlockCall> {
  public RDoBlockCallStubElementType(@NonNls String s) {
    super(s);
  }

  public PsiElement createElement(ASTNode node) {
    return new RDoBlockCallImpl(node);
  }

  public RBlockCall createPsi(@NotNull RBlockCallStub stub) {
    return new RDoBlockCallImpl(stub);
  }

  public RBlockCallStub createStub(@NotNull RBlockCall psi, StubElement parentStub) {
    // A call the tree does not give as a possible call (yet) leaves the name unknown.
    final RPossibleCall call = psi.getCall();
    // a class_eval on a constant (Dog.class_eval, Zoo::Dog.class_eval) keeps the constant's name
    PsiElement receiver = RContainerUtil.isClassEval(psi) && call instanceof RReference ? ((RReference)call).getReceiver() : null;
    if (receiver instanceof RReference) receiver = ((RReference)receiver).getValue();
    final String classEvalName = receiver instanceof RConstant ? receiver.getText() : null;
    return new RBlockCallStubImpl(parentStub, this, StringRef.fromString(call != null ? call.getPossibleCommand() : null),
                                  StringRef.fromString(classEvalName));
  }

  public void serialize(@NotNull RBlockCallStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getCommandName());
    dataStream.writeName(stub.getClassEvalName());
  }

  @NotNull
  public RBlockCallStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new RBlockCallStubImpl(parentStub, this, dataStream.readName(), dataStream.readName());
  }

  /**
   * A class_eval or module_eval block goes into RubyClassEvalIndex under the name of the class it opens.
   */
  public void indexStub(@NotNull RBlockCallStub stub, @NotNull IndexSink sink) {
    final String classEvalName = stub.getClassEvalName();
    if (classEvalName != null) {
      sink.occurrence(RubyClassEvalIndex.KEY, classEvalName);
    }
  }
}
