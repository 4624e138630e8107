/*
 * Stub element type for Ruby instance variables: it builds the PSI element either from a parsed
 * AST node or from a stub, and it creates stubs that carry only the variable's name. That name is
 * the only value written and read back, and it is indexed. Stubs are made only for nodes that are
 * declarations.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields.RInstanceVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RInstanceVariableStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RInstanceVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RInstanceVariableStubElementType extends RubyStubElementType<RInstanceVariableStub, RInstanceVariable> {
  public RInstanceVariableStubElementType(@NonNls String name) {
    super(name);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RInstanceVariableImpl(node);
  }

  public RInstanceVariable createPsi(@NotNull RInstanceVariableStub stub) {
    return new RInstanceVariableImpl(stub);
  }

  public RInstanceVariableStub createStub(@NotNull RInstanceVariable psi, StubElement parentStub) {
    // The stub keeps nothing but the name, so everything else about the variable has to come from
    // the PSI element.
    return new RInstanceVariableStubImpl(parentStub, StringRef.fromString(psi.getName()));
  }

  public void serialize(@NotNull RInstanceVariableStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The name is the only value written, and deserialize reads exactly one name back; adding a
    // field means changing both methods in the same order.
    dataStream.writeName(stub.getName());
  }

  @NotNull
  public RInstanceVariableStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new RInstanceVariableStubImpl(parentStub, dataStream.readName());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Nodes that are not declarations get no stub, so they never reach indexStub and never appear
    // in the indexes.
    return RubyPsiUtil.getInstance().isDeclaration(node);
  }

  public void indexStub(@NotNull RInstanceVariableStub stub, @NotNull IndexSink sink) {
    String name = stub.getName();
    // Every stubbed instance variable is recorded under its name in the symbol name index.
    sink.occurrence(RubySymbolNameIndex.KEY, name);
    // RubyTopLevelIndex decides from the stub itself whether the name also goes into the top-level
    // index.
    RubyTopLevelIndex.sinkIfNecessary(stub, name, sink);
  }
}
