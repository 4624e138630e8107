/*
 * Defines how a Ruby alias statement becomes a stub and back. createStub copies the old and new
 * names from the PSI, serialize and deserialize move those two names through the stub streams, and
 * indexStub publishes the new name. createElement and createPsi build RAliasStatementImpl from
 * either an AST node or a stub.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RAliasStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RAliasStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RAliasStubImpl;

public class RAliasStubElementType extends RubyStubElementType<RAliasStub, RAliasStatement> {
  public RAliasStubElementType(@NonNls String s) {
    super(s);
  }

  public PsiElement createElement(ASTNode node) {
    return new RAliasStatementImpl(node);
  }

  public RAliasStatement createPsi(@NotNull RAliasStub stub) {
    return new RAliasStatementImpl(stub);
  }

  public RAliasStub createStub(@NotNull RAliasStatement psi, StubElement parentStub) {
    return new RAliasStubImpl(parentStub, StringRef.fromString(psi.getOldName()),StringRef.fromString(psi.getNewName()));
  }

  public void serialize(@NotNull RAliasStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The old name is written first and the new name second, and deserialize reads them in that
    // same order. Changing one side without the other would swap the two names in every stored
    // stub.
    dataStream.writeName(stub.getOldName());
    dataStream.writeName(stub.getNewName());
  }

  @NotNull
  public RAliasStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef oldName = dataStream.readName();
    StringRef newName = dataStream.readName();
    return new RAliasStubImpl(parentStub, oldName, newName);
  }

  public void indexStub(@NotNull RAliasStub stub, @NotNull IndexSink sink) {
    // Only the new name goes into RubySymbolNameIndex, so the alias is found under the name it
    // introduces, not under the name it points to.
    String newName = stub.getNewName();
    sink.occurrence(RubySymbolNameIndex.KEY, newName);
    RubyTopLevelIndex.sinkIfNecessary(stub,newName,sink);
  }
}
