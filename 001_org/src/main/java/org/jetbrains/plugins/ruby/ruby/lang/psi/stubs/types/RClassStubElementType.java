/*
 * Stub element type for Ruby class definitions. It builds a compact stub from a parsed class
 * holding its name, a superclass descriptor and documentation symbols, writes that stub to a
 * binary stream and reads it back, and feeds its names into several indexes. The superclass
 * descriptor is an untyped Object that may be an RStubName, a Set of strings, or any other value.
 * Serialize and deserialize must agree on the tag strings and on the order of fields that tell
 * these cases apart. indexStub only reads a finished stub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyImplicitClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStubHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RClassStubImpl;

public class RClassStubElementType extends RubyStubElementType<RClassStub, RClass> {
  public RClassStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RClassImpl(node);
  }

  public RClass createPsi(@NotNull RClassStub stub) {
    return new RClassImpl(stub);
  }

  public RClassStub createStub(@NotNull RClass psi, StubElement parentStub) {
    RName className = psi.getClassName();
    // A class whose getClassName returns null yields a null stub name, which is stored as it is.
    RStubName rStubName = className != null ? RNameUtil.createName(className) : null;

    // Kept as a plain Object; serialize recognizes only an RStubName or a Set, and treats any
    // other value, including null, as no superclass.
    final Object superClassValue = psi.getSuperClassValue();

    return new RClassStubImpl(parentStub, rStubName, superClassValue, psi.getDocumentationSymbols());
  }

  public void serialize(@NotNull RClassStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    RNameUtil.serialize(stub.getStubName(), dataStream);

    final Object superClass = stub.getSuperClass();

    // Each branch writes a tag name before its payload so deserialize can choose the matching
    // reader; the tag strings must stay identical in both methods.
    if (superClass instanceof RStubName) {
      dataStream.writeName("name");
      RNameUtil.serialize((RStubName)superClass, dataStream);
    }
    else if (superClass instanceof Set) {
      dataStream.writeName("struct");
      //noinspection unchecked
      final Set<String> resultStrings = (Set<String>)superClass;
      // The count comes first, then each string as a name; for example, a set of a and b is
      // written as 2, a, b, and deserialize reads it back through StringRefList.deserialize.
      dataStream.writeVarInt(resultStrings.size());
      for (final String resultString : resultStrings) {
        dataStream.writeName(resultString);
      }
    } else {
      dataStream.writeName("none");
    }
    // Documentation symbols are written last, so deserialize must read them after the superclass
    // payload.
    RDocSymbolsStubHelper.writeSymbols(stub, dataStream);

  }

  @NotNull
  public RClassStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final RStubName className = RNameUtil.deSerialize(dataStream);
    final String descriptorType = dataStream.readName().getString();
    // An unrecognized tag such as none leaves the superclass null, which mirrors the final else
    // branch of serialize.
    Object superClass = null;
    if ("name".equals(descriptorType)) {
      superClass = RNameUtil.deSerialize(dataStream);
    } else if ("struct".equals(descriptorType)) {
      // Rebuilt as a HashSet, so its iteration order may differ from the set that was written.
      superClass = new HashSet<String>(StringRefList.deserialize(dataStream).getStrings());
    }
    return new RClassStubImpl(parentStub, className, superClass, RDocSymbolsStubHelper.readSymbols(dataStream));
  }

  public void indexStub(@NotNull RClassStub stub, @NotNull IndexSink sink) {
    RubyImplicitClassModuleNameIndex.sink(stub, sink);
    String name = stub.getStubName().getBaseName();
    // The same base name goes into both the class/module name index and the symbol name index.
    sink.occurrence(RubyClassModuleNameIndex.KEY, name);
    sink.occurrence(RubySymbolNameIndex.KEY, name);

    final Object superClass = stub.getSuperClass();
    // Only a named superclass adds an inheritance entry here; a Set descriptor adds none.
    if (superClass instanceof RStubName) {
      sink.occurrence(RubyInheritanceIndex.KEY, ((RStubName)superClass).getBaseName());
    }
    RubyInheritanceIndex.processIncludeAndExtendCalls(stub, sink);
    RubyTopLevelIndex.sinkIfNecessary(stub, name, sink);
  }
}
