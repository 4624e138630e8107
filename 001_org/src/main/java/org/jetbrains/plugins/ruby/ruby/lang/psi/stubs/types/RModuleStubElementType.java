/*
 * Converts Ruby module definitions between parse-tree PSI, lightweight stubs and serialized stub
 * data, and feeds each stub's name into several name indexes. createStub takes the module's name
 * (or null) and its documentation symbols from the PSI. serialize writes the name and then the
 * symbols, and deserialize reads them back in that same order to rebuild the stub. indexStub files
 * the stub's base name under class/module and symbol keys, and adds implicit, inheritance and
 * top-level entries. The overloads that take generic Stub, StubElement or PsiElement arguments
 * cast them and forward to the typed versions, so any other kind of argument throws
 * ClassCastException.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modules.RModuleImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyImplicitClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStubHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RModuleStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RModuleStubImpl;

public class RModuleStubElementType extends RubyStubElementType {
  /**
   * The debug name is passed unchanged to the base Ruby stub element type.
   */
  public RModuleStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Builds PSI on top of a full syntax tree node, unlike createPsi, which builds it from a stub
    // alone.
    return new RModuleImpl(node);
  }

  public RModule createPsi(@NotNull final RModuleStub stub) {
    return new RModuleImpl(stub);
  }

  /**
   * The stub name is null when getModuleName returns null. Documentation symbols are stored on the
   * stub so they are available without reparsing the file.
   */
  public RModuleStub createStub(@NotNull final RModule psi, final StubElement parentStub) {
    final RName moduleName = psi.getModuleName();

    return new RModuleStubImpl(parentStub, moduleName != null ? RNameUtil.createName(moduleName) : null, psi.getDocumentationSymbols());
  }

  /**
   * This write order defines the stored format: name first, then documentation symbols. Changing
   * it without changing deserialize to match corrupts stubs that are already stored.
   */
  public void serialize(@NotNull final RModuleStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    RNameUtil.serialize(stub.getStubName(), dataStream);
    RDocSymbolsStubHelper.writeSymbols(stub, dataStream);
  }

  @NotNull
  public RModuleStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // The name must be read before the symbols, mirroring the order used by serialize.
    final RStubName stubName = RNameUtil.deSerialize(dataStream);
    return new RModuleStubImpl(parentStub, stubName, RDocSymbolsStubHelper.<RModuleStub>readSymbols(dataStream));
  }

  public void indexStub(@NotNull RModuleStub stub, @NotNull IndexSink sink) {
    // Implicit class and module entries are sunk from the whole stub, before and apart from the
    // base-name entries below.
    RubyImplicitClassModuleNameIndex.sink(stub, sink);

    final String baseName = stub.getStubName().getBaseName();

    // The same base name is recorded under both the class/module key and the general symbol key,
    // so either lookup finds this module.
    sink.occurrence(RubyClassModuleNameIndex.KEY, baseName);
    sink.occurrence(RubySymbolNameIndex.KEY, baseName);

    // Include and extend calls under this module are handed to the inheritance index, and the
    // top-level index decides for itself whether to add the base name.
    RubyInheritanceIndex.processIncludeAndExtendCalls(stub, sink);
    RubyTopLevelIndex.sinkIfNecessary(stub, baseName, sink);
  }

  @Override
  public StubElement createStub(@NotNull final PsiElement psi, final StubElement parentStub) {
    // This cast assumes only RModule PSI reaches this element type; any other element throws
    // ClassCastException.
    return createStub((RModule) psi, parentStub);
  }

  public PsiElement createPsi(@NotNull final StubElement stub) {
    return createPsi((RModuleStub) stub);
  }

  @Override
  public void indexStub(@NotNull Stub stub, @NotNull IndexSink sink) {
    indexStub((RModuleStub) stub, sink);
  }

  @Override
  @NotNull
  public Stub deserialize(@NotNull final StubInputStream dataStream, final Stub parentStub) throws IOException {
    // The parent is cast to StubElement so the call resolves to the typed overload rather than
    // recursing into this one.
    return deserialize(dataStream, (StubElement) parentStub);
  }

  @Override
  public void serialize(@NotNull final Stub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    serialize((RModuleStub) stub, dataStream);
  }
}
