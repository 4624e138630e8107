/*
 * Represents a Ruby global variable such as $stdout, built either from a parse-tree node or from a
 * stub, with a kind fixed by the constructor. The name comes from the stub when one is present,
 * otherwise from the text with the leading $ removed, and renaming passes "$" back to
 * setElementName. A reference needs a real context. The type is computed by resolving that
 * reference to a symbol and building a type from it, and is fetched through TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RGlobalVariableReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RGlobalVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RGlobalVariablePresentationUtil;

public class RGlobalVariableImpl extends RStubBasedPsiElementBase<RGlobalVariableStub> implements RGlobalVariable, RExpressionEx,
    StubBasedPsiElement<RGlobalVariableStub> {
  /**
   * Filled by getHolder on its first call and reused afterwards.
   */
  private RGlobalVarHolder holder;
  /**
   * Kind of global variable, set by both the node and the stub constructors.
   */
  private final Type globalVariableType;
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RGlobalVariableImpl(final ASTNode node, final Type globalVariableType) {
    super(node);
    this.globalVariableType = globalVariableType;
  }

  public RGlobalVariableImpl(final RGlobalVariableStub stub, final Type globalVariableType) {
    // For stub-backed instances getName reads the stub's name instead of the text.
    super(stub, RubyStubElementTypes.GLOBAL);
    this.globalVariableType = globalVariableType;
  }

  @Override
  public Type getGlobalVariableType() {
    return globalVariableType;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRGlobalVariable(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  public RGlobalVarHolder getHolder() {
    if (holder == null) {
      // Finds the nearest enclosing RGlobalVarHolder; the assertion below requires that every
      // global variable sits inside one.
      holder = PsiTreeUtil.getParentOfType(this, RGlobalVarHolder.class);
    }
    assert holder != null;
    return holder;
  }

  public Icon getIcon(final int flags) {
    // Only declaration occurrences get the global-variable icon; plain usages return null.
    if (RubyPsiUtil.getInstance().isDeclaration(this)) {
      return RGlobalVariablePresentationUtil.getIcon();
    }

    return null;
  }

  public String getName() {
    RGlobalVariableStub stub = getStub();
    // Reading the name from the stub avoids touching the parse tree when a stub is available.
    if (stub != null) return stub.getName();

    // Strip the leading '$' sigil
    String text = getText();
    // Example: the text "$stdout" gives "stdout"; text without a leading $ is returned unchanged.
    return text.startsWith("$") ? text.substring(1) : text;
  }

  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    // Only names passing TextUtil.isCID are accepted, and the name is given without $, since the
    // "$" sigil is passed as a separate argument to setElementName.
    if (!TextUtil.isCID(name)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", name));
    }

    return psiUtil.setElementName(this, name, "$");
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // Resolution goes through the caching resolver; when no symbol is found, the type is
    // REmptyType rather than null, keeping the @NotNull contract.
    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(getReference());
    RType contextType = symbol != null ? RTypeFactory.createTypeBySymbol(symbol, Context.INSTANCE) : REmptyType.INSTANCE;
    return contextType;
  }

  public PsiReference getReference() {
    final RPsiElement context = RubyPsiUtil.getInstance().getRealContext(this);
    // A new reference object is created on each call, and null is returned when the element has no
    // real context.
    return context != null ? new RGlobalVariableReference(getProject(), this, context) : null;
  }
}
