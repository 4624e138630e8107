/*
 * Converts Ruby object-class definitions between parse-tree PSI, stubs and serialized stub data,
 * following the same pattern as the module element type but adding no index entries. Each stub
 * holds a name built from the class's object, or null, together with the documentation symbols.
 * serialize writes the name and then the symbols, and deserialize reads them back in that order.
 * The generic overloads cast their arguments and forward to the typed methods.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.Stub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RObjectClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStubHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RObjectClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RObjectClassStubImpl;

public class RObjectClassStubElementType extends RubyStubElementType {
  public RObjectClassStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Used when the file has been fully parsed and PSI is built on the AST node.
    return new RObjectClassImpl(node);
  }

  public RObjectClass createPsi(@NotNull final RObjectClassStub stub) {
    // Builds PSI backed only by the stub, without loading the syntax tree.
    return new RObjectClassImpl(stub);
  }

  public RObjectClassStub createStub(@NotNull final RObjectClass psi, final StubElement parentStub) {
    final RClassObject classObject = psi.getObject();

    // The stub name comes from the class object returned by getObject().
    // When there is no object, the stub name is null.
    return new RObjectClassStubImpl(parentStub, classObject != null ? RNameUtil.createName(classObject) : null, psi.getDocumentationSymbols());
  }

  /**
   * Name first, then documentation symbols. deserialize depends on this exact order, so the two
   * methods must change together.
   */
  public void serialize(@NotNull final RObjectClassStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    RNameUtil.serialize(stub.getStubName(), dataStream);
    RDocSymbolsStubHelper.writeSymbols(stub, dataStream);
  }

  @NotNull
  public RObjectClassStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // The name is read first, matching serialize, before the symbols that follow it in the stream.
    final RStubName stubName = RNameUtil.deSerialize(dataStream);
    return new RObjectClassStubImpl(parentStub, stubName, RDocSymbolsStubHelper.<RObjectClassStub>readSymbols(dataStream));
  }

  /**
   * The generic indexStub forwards here, so object-class stubs contribute no entries to any index.
   */
  public void indexStub(@NotNull RObjectClassStub stub, @NotNull IndexSink sink) {

    // We don't want to do any indexing here

  }

  @Override
  public StubElement createStub(@NotNull final PsiElement psi, final StubElement parentStub) {
    // Assumes only RObjectClass PSI is passed to this element type; anything else fails the cast.
    return createStub((RObjectClass) psi, parentStub);
  }

  public PsiElement createPsi(@NotNull final StubElement stub) {
    return createPsi((RObjectClassStub) stub);
  }

  @Override
  public void indexStub(@NotNull Stub stub, @NotNull IndexSink sink) {
    // The cast routes the call to the typed overload, which adds nothing to the sink.
    indexStub((RObjectClassStub) stub, sink);
  }

  @Override
  @NotNull
  public Stub deserialize(@NotNull final StubInputStream dataStream, final Stub parentStub) throws IOException {
    // Casting the parent to StubElement selects the typed overload instead of calling this method
    // again.
    return deserialize(dataStream, (StubElement) parentStub);
  }

  @Override
  public void serialize(@NotNull final Stub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    // Forwards to the typed serialize, so the stream layout is defined in that one place.
    serialize((RObjectClassStub) stub, dataStream);
  }
}
