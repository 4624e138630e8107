/*
 * Builds, stores and indexes lightweight stubs for Ruby constant references so that constants can
 * be found without parsing the whole file. createStub records the constant's name, whether it is a
 * declaration, and the chain of names from the outermost enclosing colon reference. serialize and
 * deserialize must write and read the same fields in the same order: name, declaration flag, a
 * count byte, then the names when the count is nonzero. indexStub feeds only declarations into the
 * symbol-name and top-level indexes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.StringRef;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RConstantStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RConstantStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RConstantStubElementType extends RubyStubElementType<RConstantStub, RConstant> {

  public RConstantStubElementType(@NonNls String id) {
    super(id);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RConstantImpl(node);
  }

  /**
   * Rebuilds the PSI element from a stub, so stub-backed code can use it without the syntax tree.
   */
  public RConstant createPsi(@NotNull RConstantStub stub) {
    return new RConstantImpl(stub);
  }

  /**
   * A constant counts as a declaration if the utility says so directly, or if its parent is a
   * colon3 reference that is itself a declaration.
   */
  public RConstantStub createStub(@NotNull RConstant psi, StubElement parentStub) {
    boolean declaration = RubyPsiUtil.getInstance().isDeclaration(psi);

    // Only checked when the direct test fails, so the parent lookup is skipped for plain
    // declarations.
    if (!declaration) {
      PsiElement parent = psi.getParent();
      declaration = parent instanceof RColonReference &&
                    ((RColonReference)parent).isColon3Reference() &&
                    RubyPsiUtil.getInstance().isDeclaration(parent);
    }

    return new RConstantStubImpl(parentStub,
                                 StringRef.fromString(psi.getName()), declaration,
                                 new StringRefList(getQualifiedNameParts(psi)));
  }

  /**
   * Climbs through every directly nested colon reference to reach the outermost one, so a constant
   * inside a chain reports the whole chain rather than only its own part.
   */
  private static List<String> getQualifiedNameParts(RConstant constant) {
    PsiElement element = constant;
    while (element.getParent() instanceof RColonReference) {
      element = element.getParent();
    }

    // If at least one colon reference encloses the constant, its constant list is mapped to names
    // in list order.
    if (element instanceof RColonReference) {
      RColonReference colonReference = (RColonReference)element;

      return ContainerUtil.map(colonReference.getConstantList(), new Function<RConstant, String>() {
        @Override
        public String fun(RConstant constant) {
          return constant.getName();
        }
      });
    }
    else {
      // A constant with no enclosing colon reference gets a one-element list holding its own name.
      return Collections.singletonList(constant.getName());
    }
  }

  public void serialize(@NotNull RConstantStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeBoolean(stub.isDeclaration());
    final List<String> qualifiedName = stub.getQualifiedName();
    // Lists shorter than two are written as a 0 count with no parts, because deserialize can
    // rebuild a single-element list from the name already stored.
    if (qualifiedName.size() < 2) {
      dataStream.writeByte(0);
    }
    else {
      // For example, a three-part name writes the byte 3 followed by three names, and a one-part
      // name writes only 0.
      dataStream.writeByte(qualifiedName.size());
      for (String part : qualifiedName) {
        dataStream.writeName(part);
      }
    }

  }

  @NotNull
  public RConstantStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final StringRef ref = dataStream.readName();
    final boolean declaration = dataStream.readBoolean();
    final byte qualifiedNameSize = dataStream.readByte();
    final StringRefList stringRefList;
    // A nonzero count means the parts follow in the stream and must be read now, before anything
    // else.
    if (qualifiedNameSize > 0) {
      stringRefList = StringRefList.deserialize(dataStream, qualifiedNameSize);
    }
    else {
      // A 0 count rebuilds the single-element list from the name that was just read, which
      // reverses the shortcut taken in serialize.
      stringRefList = StringRefList.singletonList(ref);
    }

    return new RConstantStubImpl(parentStub, ref, declaration, stringRefList);
  }

  public void indexStub(@NotNull RConstantStub stub, @NotNull IndexSink sink) {
    // Non-declarations are stubbed but never indexed, so a lookup by name only finds places where
    // the constant is defined.
    if(stub.isDeclaration()){
      String fqn = stub.getName();
      sink.occurrence(RubySymbolNameIndex.KEY, fqn);
      RubyTopLevelIndex.sinkIfNecessary(stub, fqn, sink);
    }
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Constants inside a NAME element get no stub
    return TreeUtil.findParent(node, RubyElementTypes.NAME) == null;
  }
}
