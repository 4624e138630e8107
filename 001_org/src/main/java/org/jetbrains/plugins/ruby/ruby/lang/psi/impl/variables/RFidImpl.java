/*
 * Represents a Ruby identifier node in the PSI tree that is always treated as a possible method
 * call. A reference is built only when the element has a real context and ResolveUtil permits one.
 * Renaming is checked by checkName before the text is replaced. The type is inferred as a call
 * with no arguments and fetched through the type-inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNamedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceHelper;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RFidImpl extends RPsiElementBaseImpl implements RFid, RExpressionEx {
  /**
   * Shared utility instance used by setName to rewrite the element's text.
   */
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RFidImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public PsiReference getReference() {
    // Both checks must pass before a reference is built; a null return means the identifier has no
    // reference.
    final RPsiElement context = RubyPsiUtil.getInstance().getRealContext(this);

    if (context == null) return null;
    if(!ResolveUtil.canCreateReference(this)) {
      return null;
    }

    return createReference();
  }

  protected PsiReference createReference() {
    // The context is looked up again here because createReference is protected and can be reached
    // on its own; a null context yields no reference.
    final RPsiElement context = RubyPsiUtil.getInstance().getRealContext(this);

    if (context != null) {
      return new RNamedReference(this.getProject(), this, context);
    } else {
      return null;
    }
  }

  @NotNull
  public String getName() {
    // The name is the raw node text, with nothing stripped.
    return getText();
  }

  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    // Validation runs first so an unchanged or malformed name throws before any tree edit; the
    // null third argument here differs from the "$" passed for global variables.
    checkName(getName(), newName);
    return psiUtil.setElementName(this, newName, null);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get the specific visitRFid callback; any other visitor falls back to the
    // base handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRFid(this);
    } else {
      super.accept(visitor);
    }
  }

  protected static void checkName(@NonNls @NotNull final String oldName, final String newName) throws IncorrectOperationException {
    // Renaming to the identical name is rejected, so renaming foo to foo throws with the
    // rename.same.name message; Comparing.equal also copes with a null newName.
    if (Comparing.equal(oldName, newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));
    }
    // A new name must pass TextUtil.isCID or TextUtil.isFID; anything else throws with the
    // offending name in the message.
    if (TextUtil.isCID(newName) || TextUtil.isFID(newName)) {
      // ok
    } else {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // A bare identifier is inferred as a method call with an empty argument list.
    return TypeInferenceHelper.inferCallType(this, Collections.emptyList());
  }

  @NotNull
  public PsiElement getPossiblePsiCommand() {
    return this;
  }

  /**
   * Always reported as a call, with getPossibleCommand supplying the element's name as the
   * command.
   */
  public boolean isCall() {
    return true;
  }

  @NotNull
  public String getPossibleCommand() {
    return getName();
  }
}
