package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStubBase;

/**
 * What methods and singleton methods share: the name, read after the object and its dot when
 * there is one, and the formal arguments. With a stub both come from it.
 */
public abstract class RMethodBase<T extends RMethodStubBase> extends RStubBasedPsiElementBase<T> implements RMethod {
  public RMethodBase(@NotNull ASTNode node) {
    super(node);
  }

  public RMethodBase(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  @Nullable
  public RName getMethodName() {
    return PsiTreeUtil.getChildOfType(this, RName.class);
  }

  @Override
  @NotNull
  public String getName() {
    final T stub = getStub();
    if (stub != null) return stub.getStubName().getBaseName();
    final ASTNode nameNode = getNode().findChildByType(RubyElementTypes.NAME);
    if (nameNode == null) return "";
    // The name proper follows the object and its separator, if any.
    ASTNode child = nameNode.getFirstChildNode();
    final ASTNode object = nameNode.findChildByType(RubyElementTypes.CLASS_OBJECT);
    if (object != null) {
      child = object.getTreeNext();
      if (child != null && (child.getElementType() == RubyTokenTypes.tDOT || child.getElementType() == RubyTokenTypes.tCOLON2)) {
        child = child.getTreeNext();
      }
    }
    final StringBuilder name = new StringBuilder();
    for (; child != null; child = child.getTreeNext()) {
      name.append(child.getText());
    }
    return name.toString().trim();
  }

  @Override
  @NotNull
  @SuppressWarnings("unchecked")
  public List<ArgumentInfo> getArgumentInfos() {
    final T stub = getStub();
    if (stub != null) return stub.getArgumentInfos();
    final List<ArgumentInfo> infos = new ArrayList<ArgumentInfo>();
    final ASTNode list = getNode().findChildByType(RubyElementTypes.FUNCTION_ARGUMENT_LIST);
    if (list != null) {
      for (ASTNode child = list.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        final PsiElement psi = child.getPsi();
        if (psi instanceof RArgument) {
          infos.add(new ArgumentInfo(((RArgument)psi).getName(), ((RArgument)psi).getType()));
        }
      }
    }
    return infos;
  }
}
