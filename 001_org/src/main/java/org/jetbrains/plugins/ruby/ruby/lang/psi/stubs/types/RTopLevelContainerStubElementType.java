/*
 * Defines the stub element type for embedded top-level Ruby containers, linking their PSI, stub
 * and index forms. PSI is built either from a parsed AST node or from a stored stub, and both
 * paths produce the same implementation class. A stub is built from PSI with a name object that
 * forwards to the element, plus its documentation symbols. Serialization writes the name and then
 * the symbols, and deserialization must read them back in that same order. Indexing records the
 * stub's base name under several Ruby indexes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.REmbeddedTopLevelContainerImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyImplicitClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStubHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RTopLevelContainerStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RTopLevelContainerStubImpl;

public class RTopLevelContainerStubElementType extends RubyStubElementType<RTopLevelContainerStub, RTopLevelContainer> {
  public RTopLevelContainerStubElementType(@NonNls String s) {
    super(s);
  }
  
  /**
   * Used when the tree is parsed; createPsi below serves the stub-backed path with the same class.
   */
  public PsiElement createElement(ASTNode node) {
    return new REmbeddedTopLevelContainerImpl(node);
  }

  public RTopLevelContainer createPsi(@NotNull final RTopLevelContainerStub stub) {
    return new REmbeddedTopLevelContainerImpl(stub);
  }

  public RTopLevelContainerStub createStub(@NotNull final RTopLevelContainer psi,final StubElement parentStub) {
    // Stub name that reads its parts from the PSI element
    RStubName stubName = new RStubName() {
      @NotNull
      public String getFullName() {
        return psi.getFullName();
      }

      @NotNull
      public List<String> getPath() {
        return psi.getFullPath();
      }

      public boolean isGlobal() {
        return psi.isGlobal();
      }

      @NotNull
      public String getBaseName() {
        return psi.getName();
      }
    };

    // The name object keeps a reference to psi, so its getters return whatever the element reports
    // at the moment they are called.
    return new RTopLevelContainerStubImpl(parentStub, stubName,psi.getDocumentationSymbols());
  }

  /**
   * The name is written before the documentation symbols; deserialize depends on exactly this
   * order, so reordering either method corrupts stored stubs.
   */
  public void serialize(@NotNull final RTopLevelContainerStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    RNameUtil.serialize(stub.getStubName(), dataStream);
    RDocSymbolsStubHelper.writeSymbols(stub, dataStream);
  }

  @NotNull
  public RTopLevelContainerStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
      throws IOException {
    final RStubName stubName = RNameUtil.deSerialize(dataStream);
    return new RTopLevelContainerStubImpl(parentStub, stubName, RDocSymbolsStubHelper.readSymbols(dataStream));
  }

  public void indexStub(@NotNull final RTopLevelContainerStub stub, @NotNull final IndexSink sink) {
    RubyImplicitClassModuleNameIndex.sink(stub,sink);
    // One base name feeds the class/module and symbol-name keys, so a lookup under either key
    // finds this container.
    final String baseName = stub.getStubName().getBaseName();
    sink.occurrence(RubyClassModuleNameIndex.KEY, baseName);
    sink.occurrence(RubySymbolNameIndex.KEY, baseName);
    RubyInheritanceIndex.processIncludeAndExtendCalls(stub, sink);
    // The already fetched base name is passed in, and the index helper decides whether the stub is
    // added at all.
    RubyTopLevelIndex.sinkIfNecessary(stub, baseName, sink);
  }
}
