/*
 * Base PSI element for Ruby over an AST node. The language is fixed to Ruby, the name defaults to
 * the source text, and toString shows the node's element type. Presentation text and icon come
 * from overridable methods on this element. replace sends the work to RubyPsiUtilBase when the
 * parent is not an AST-delegate element. The enclosing container and language level are found by
 * searching ancestors.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RPsiElementBaseImpl extends ASTWrapperPsiElement implements RPsiElement {

  public RPsiElementBaseImpl(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Override
  @NotNull
  public Language getLanguage() {
    return RubyFileType.RUBY.getLanguage();
  }

  @Override
  @NotNull
  public String getName() {
    // Unless a subclass overrides it, the name is the element's full source text;
    // getPresentableText, and therefore the presentation, inherit this.
    return getText();
  }

  @Override
  public String toString() {
    return getNode().getElementType().toString();
  }

  @Override
  public PsiElement replace(@NotNull PsiElement newElement) {
    // If the parent is not an ASTDelegatePsiElement, the inherited replace is skipped.
    // replaceInParent does the swap and the argument itself is returned; otherwise the result is
    // whatever super.replace returns.
    if (!(getParent() instanceof ASTDelegatePsiElement)) {
      RubyPsiUtilBase.getInstance().replaceInParent(this, newElement);
      return newElement;
    }
    return super.replace(newElement);
  }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return RPsiElementBaseImpl.this.getPresentableText();
      }

      @Override
      public String getLocationString() {
        // Presentations of these elements carry no location string.
        return null;
      }

      @Override
      public Icon getIcon(boolean open) {
        return RPsiElementBaseImpl.this.getIcon(1);
      }
    };
  }

  protected String getPresentableText() {
    return getName();
  }

  @Override
  public RContainer getParentContainer() {
    // PsiTreeUtil.getParentOfType is strict here, so an element that is itself a container gets
    // its enclosing container, not itself.
    return PsiTreeUtil.getParentOfType(this, RContainer.class);
  }

  /**
   * Returns the first child that is an RPsiElement
   *
   * @return the first RPsiElement child or null
   */
  @Nullable
  protected RPsiElement getFirstRChild() {
    // Skips children that are not RPsiElements, such as plain tokens; it returns null when no
    // child qualifies.
    PsiElement child = getFirstChild();
    while (child != null) {
      if (child instanceof RPsiElement) break;
      child = child.getNextSibling();
    }
    return (RPsiElement)child;
  }

  @Override
  @Nullable
  public LanguageLevel getLanguageLevel() {
    final RTopLevelContainer topLevelContainer = PsiTreeUtil.getParentOfType(this, RTopLevelContainer.class);
    // Elements with no top-level container ancestor fall back to LanguageLevel.DEFAULT instead of
    // null.
    return topLevelContainer != null ? topLevelContainer.getLanguageLevel() : LanguageLevel.DEFAULT;
  }

  @Override
  @Nullable
  public PsiReference getReferenceEx(boolean b) {
    // The boolean flag is ignored; this always gives the same result as getReference().
    return getReference();
  }
}
