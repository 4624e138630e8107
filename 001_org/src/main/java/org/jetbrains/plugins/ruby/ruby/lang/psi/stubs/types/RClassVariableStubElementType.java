/*
 * Stub element type for Ruby class variables. Stubs are created only for nodes that are
 * declarations, and each stub holds just the variable name. That name is written and read as a
 * single stream entry, then indexed as a symbol and possibly as a top-level entry.
 */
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields.RClassVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RClassVariableStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RClassVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public class RClassVariableStubElementType extends RubyStubElementType<RClassVariableStub, RClassVariable> {
  public RClassVariableStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RClassVariableImpl(node);
  }

  public RClassVariable createPsi(@NotNull RClassVariableStub stub) {
    return new RClassVariableImpl(stub);
  }

  public RClassVariableStub createStub(@NotNull RClassVariable psi, StubElement parentStub) {
    // StringRef wraps the name so the stub stores the same reference type that deserialize gets
    // from readName.
    return new RClassVariableStubImpl(parentStub, StringRef.fromString(psi.getName()));
  }

  public void serialize(@NotNull RClassVariableStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The name is the entire serialized form, and deserialize reads exactly one name back, so any
    // added field needs matching changes in both methods.
    dataStream.writeName(stub.getName());
  }

  @NotNull
  public RClassVariableStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new RClassVariableStubImpl(parentStub, dataStream.readName());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Class variable occurrences that are not declarations get no stub, so they are neither
    // serialized nor indexed.
    return RubyPsiUtil.getInstance().isDeclaration(node);
  }

  public void indexStub(@NotNull RClassVariableStub stub, @NotNull IndexSink sink) {
    String name = stub.getName();
    sink.occurrence(RubySymbolNameIndex.KEY, name);
    // sinkIfNecessary decides from the stub whether the name also goes into the top-level index.
    RubyTopLevelIndex.sinkIfNecessary(stub, name, sink);
  }
}
