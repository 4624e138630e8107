package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.VisibilityUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI of a method definition (def name ... end), made from its tree node or from its stub.
 */
public class RMethodImpl extends RMethodBase<RMethodStub> implements StubBasedPsiElement<RMethodStub> {
  public RMethodImpl(@NotNull ASTNode node) {
    super(node);
  }

  public RMethodImpl(@NotNull RMethodStub stub) {
    super(stub, stub.getStubType());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRMethod(this);
    } else {
      super.accept(visitor);
    }
  }

  /**
   * The visibility set by the nearest bare public, protected or private statement before the
   * definition in its statement list; public when there is none.
   */
  @Override
  @NotNull
  public Visibility getVisibility() {
    final RMethodStub stub = getStub();
    if (stub != null) return stub.getScopeVisibility();
    for (ASTNode node = getNode().getTreePrev(); node != null; node = node.getTreePrev()) {
      if (VisibilityUtil.isVisibilityChangeCall(node)) {
        //noinspection ConstantConditions
        return VisibilityUtil.getVisibility(node.getText());
      }
    }
    return Visibility.PUBLIC;
  }

  @Override
  public Type getSymbolType() {
    return Type.INSTANCE_METHOD;
  }
}
