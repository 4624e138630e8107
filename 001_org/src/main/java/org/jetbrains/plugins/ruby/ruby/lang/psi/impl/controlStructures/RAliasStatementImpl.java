package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RAliasStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 * PSI of an alias statement (alias new old), made from its tree node or from its stub. The two
 * names are its first and second operand (an identifier, a symbol, or a global variable).
 */
public class RAliasStatementImpl extends RStubBasedPsiElementBase<RAliasStub> implements RAliasStatement, StubBasedPsiElement<RAliasStub> {
  public RAliasStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public RAliasStatementImpl(@NotNull RAliasStub stub) {
    super(stub, stub.getStubType());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRAliasStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public String getNewName() {
    final RAliasStub stub = getStub();
    return stub != null ? stub.getNewName() : getOperandName(0);
  }

  @Override
  public String getOldName() {
    final RAliasStub stub = getStub();
    return stub != null ? stub.getOldName() : getOperandName(1);
  }

  public RPsiElement getPsiNewName() {
    return RubyPsiUtil.getInstance().getChildByFilter(this, RPsiElement.class, 0);
  }

  /**
   * The text of the operand at the index, without a symbol's colon and quotes; null when the
   * statement is incomplete.
   */
  private String getOperandName(int index) {
    int i = 0;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (!(child instanceof CompositeElement)) continue;
      if (i++ == index) {
        String name = child.getText();
        if (name.startsWith(":")) name = name.substring(1);
        if (name.length() > 1 && (name.startsWith("\"") || name.startsWith("'")) && name.endsWith(name.substring(0, 1))) {
          name = name.substring(1, name.length() - 1);
        }
        return name;
      }
    }
    return null;
  }
}
