package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RAssocKeyReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for the key of a "name: value" hash pair: the name without its colon. Its reference
 * finds the named parameter of the called method.
 */
public class RAssocKeyImpl extends RPsiElementBaseImpl implements RAssocKey, PsiNamedElement {
  public RAssocKeyImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRAssocKey(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public PsiReference getReference() {
    return new RAssocKeyReference(this);
  }

  /**
   * Puts in the key of "name: nil" parsed for this place.
   */
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    final RAssocKey key = PsiTreeUtil.findChildOfType(RubyElementFactory.createElementFromText(this, "foo(" + name + ": nil)"), RAssocKey.class);
    if (key == null) {
      throw new IncorrectOperationException("Not a hash key: " + name);
    }
    return replace(key);
  }
}
