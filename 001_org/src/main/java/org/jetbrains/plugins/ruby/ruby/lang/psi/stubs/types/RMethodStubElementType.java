/*
 * Stub element type for Ruby method definitions: it builds PSI from an AST node or a stub.
 * createStub gathers the method name, argument infos, the return type taken from comments,
 * visibility, help text and the deprecation flag. serialize writes these in a fixed order: name,
 * argument count and each argument, help, deprecated flag, return type, visibility. deserialize
 * must read them back in exactly that order. indexStub records the method's base name in the
 * symbol, method-name and possibly top-level indexes.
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
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RMethodStubImpl;

public class RMethodStubElementType extends RubyStubElementType<RMethodStub, RMethod> {
  public RMethodStubElementType(@NonNls String s) {
    super(s);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RMethodImpl(node);
  }

  public RMethod createPsi(@NotNull RMethodStub stub) {
    return new RMethodImpl(stub);
  }

  public RMethodStub createStub(@NotNull RMethod psi, StubElement parentStub) {
    RName methodName = psi.getMethodName();
    // When the method has no name node, the stub name is null instead of a converted name.
    RStubName stubName = methodName != null ? RNameUtil.createName(methodName) : null;
    List<ArgumentInfo> argumentInfos = psi.getArgumentInfos();
    RTypeComputable returnTypeNameFromComment = psi.getReturnTypeNameFromComment();
    // Only the string form of the comment-derived return type is kept; it is null when the comment
    // gives none.
    String returnType = returnTypeNameFromComment != null ? returnTypeNameFromComment.toString() : null;
    Visibility visibility = psi.getVisibility();
    boolean deprecated = psi.isDeprecated();

    // The help text is pulled from the PSI's comments here, so a stub-backed method can show it
    // without reparsing.
    return new RMethodStubImpl(parentStub, stubName, argumentInfos,
                               StringRef.fromString(returnType), visibility,
                               RubyCommentsUtil.getPsiHelp(psi), deprecated);
  }

  public void serialize(@NotNull RMethodStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    RNameUtil.serialize(stub.getStubName(), dataStream);
    final List<ArgumentInfo> argumentInfos = stub.getArgumentInfos();
    // The count is written before the entries so deserialize knows how many to read; for example,
    // three arguments write 3 followed by three records, and an empty list writes just 0.
    dataStream.writeVarInt(argumentInfos.size());
    for (ArgumentInfo info : argumentInfos) {
      info.serialize(dataStream);
    }
    // From here the order (help, deprecated, return type, visibility) must match the reads in
    // deserialize.
    RHelpStub.Helper.writeHelp(stub, dataStream);
    dataStream.writeBoolean(stub.isDeprecated());
    // The return type is written as a name and read back as a StringRef.
    dataStream.writeName(stub.getReturnType());
    stub.getScopeVisibility().serialize(dataStream);
  }

  @NotNull
  public RMethodStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final RStubName stubName = RNameUtil.deSerialize(dataStream);
    final List<ArgumentInfo> answer = new ArrayList<ArgumentInfo>();
    // The loop reads exactly the number of argument records that serialize wrote before them.
    final int argsInfoCount = dataStream.readVarInt();
    for (int i = 0; i < argsInfoCount; i++) {
      answer.add(ArgumentInfo.deSerialize(dataStream));
    }

    final String help = RHelpStub.Helper.readHelp(dataStream);
    final boolean deprecated = dataStream.readBoolean();
    // The reads happen in stream order, even though the constructor below takes its arguments in a
    // different order.
    final StringRef returnTypeRef = dataStream.readName();
    final Visibility visibility = Visibility.deSerialize(dataStream);
    return new RMethodStubImpl(parentStub, stubName, answer, returnTypeRef, visibility, help, deprecated);
  }

  public void indexStub(@NotNull RMethodStub stub, @NotNull IndexSink sink) {
    // Only the base name is indexed, so lookups use the bare method name.
    String name = stub.getStubName().getBaseName();
    sink.occurrence(RubySymbolNameIndex.KEY, name);
    // Methods also go into the method name index, which instance variables do not use.
    sink.occurrence(RubyMethodNameIndex.KEY, name);
    RubyTopLevelIndex.sinkIfNecessary(stub, name, sink);
  }
}
