/*
 * Builds, stores and indexes stubs for Ruby global variables, including back references and
 * numbered references. createElement picks the variable kind from the node's first token, and
 * createStub records the name, the attached documentation and that kind. serialize writes the
 * name, the help text and a numeric kind id, and deserialize reads them back in the same order.
 * Only declarations get stubs, and each one is indexed under its name with a dollar sign added in
 * front.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RGlobalVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RGlobalVariableStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RGlobalVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public class RGlobalVariableStubElementType extends RubyStubElementType<RGlobalVariableStub, RGlobalVariable> {
  /**
   * Fixed mapping between variable kinds and the integers written to disk; changing a number makes
   * stubs that are already stored decode as the wrong kind.
   */
  private static final BidirectionalMap<RGlobalVariable.Type, Integer> typeIds = new BidirectionalMap<RGlobalVariable.Type, Integer>();

  static {
    typeIds.put(RGlobalVariable.Type.GLOBAL_VARIABLE, 0);
    typeIds.put(RGlobalVariable.Type.BACK_REFERENCE, 1);
    typeIds.put(RGlobalVariable.Type.NTH_REFERENCE, 2);
  }


  public RGlobalVariableStubElementType(@NonNls String id) {
    super(id);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Only the first child token decides the kind: tGVAR gives a global variable, tBACK_REF gives
    // a back reference, and any other token gives a numbered reference.
    final IElementType elementType = node.getFirstChildNode().getElementType();
    RGlobalVariable.Type type;
    if (elementType == RubyTokenTypes.tGVAR) {
      type = RGlobalVariable.Type.GLOBAL_VARIABLE;
    }
    else if (elementType == RubyTokenTypes.tBACK_REF) {
      type = RGlobalVariable.Type.BACK_REFERENCE;
    }
    else {
      type = RGlobalVariable.Type.NTH_REFERENCE;
    }
    return new RGlobalVariableImpl(node, type);
  }

  public RGlobalVariable createPsi(@NotNull RGlobalVariableStub stub) {
    return new RGlobalVariableImpl(stub, stub.getType());
  }

  public RGlobalVariableStub createStub(@NotNull RGlobalVariable psi, StubElement parentStub) {
    return new RGlobalVariableStubImpl(parentStub, StringRef.fromString(psi.getName()), RubyCommentsUtil.getPsiHelp(psi), psi.getGlobalVariableType());
  }

  public void serialize(@NotNull RGlobalVariableStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    RHelpStub.Helper.writeHelp(stub, dataStream);
    // Writes the kind's id as a variable-length int after the help text, so deserialize must read
    // the help before reading this id.
    dataStream.writeVarInt(typeIds.get(stub.getType()));
  }

  @NotNull
  public RGlobalVariableStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final StringRef ref = dataStream.readName();
    String docstring = RHelpStub.Helper.readHelp(dataStream);
    // Reverses the id lookup; each id maps to exactly one kind, so the first key found is the only
    // one.
    final RGlobalVariable.Type type = typeIds.getKeysByValue(dataStream.readVarInt()).get(0);

    return new RGlobalVariableStubImpl(parentStub, ref, docstring, type);
  }

    @Override
    public boolean shouldCreateStub(ASTNode node) {
        // Global variables that are only used get no stub, so stubs and the indexes below cover
        // only the places where a global is declared.
        return RubyPsiUtil.getInstance().isDeclaration(node);
    }

    public void indexStub(@NotNull RGlobalVariableStub stub, @NotNull IndexSink sink) {
    // The index key is the stub name with "$" added in front, so a stub named "debug" is recorded
    // as "$debug" in both indexes.
    String name = "$" + stub.getName();

    sink.occurrence(RubySymbolNameIndex.KEY, name);
    sink.occurrence(RubyTopLevelIndex.KEY, name);
  }
}
