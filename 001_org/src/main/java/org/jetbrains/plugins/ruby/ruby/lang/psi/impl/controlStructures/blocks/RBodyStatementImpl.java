/*
 * Lazily parsed PSI element for a begin/def body. Its source is kept as a text buffer and is
 * expanded into child nodes only when they are first accessed. The accessors pick the compound
 * statement, the rescue blocks and the optional ensure and else blocks from direct children.
 * Because this class extends LazyParseablePsiElement, it supplies its own language, name,
 * presentation, replacement, container lookup and language-level lookup.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RBodyStatementImpl extends LazyParseablePsiElement implements RBodyStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT {
  public RBodyStatementImpl(CharSequence buffer) {
    // The element type is fixed to BODY_STATEMENT, and the buffer is the raw text that is reparsed
    // on demand.
    super(RubyElementTypes.BODY_STATEMENT, buffer);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRBodyStatement(this);
    else
      super.accept(visitor);
  }

  @Override
  @NotNull
  public RCompoundStatement getCompoundStatement() {
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  @NotNull
  public Collection<RRescueBlock> getRescueBlocks() {
    // Every RRescueBlock child is collected, since a body may carry several rescue clauses; the
    // collection is empty when there are none.
    return RubyPsiUtil.getInstance().getChildrenByFilter(this, RRescueBlock.class);
  }

  @Override
  @Nullable
  public REnsureBlock getEnsureBlock() {
    return PsiTreeUtil.getChildOfType(this, REnsureBlock.class);
  }

  @Override
  @Nullable
  public RElseBlock getElseBlock() {
    return PsiTreeUtil.getChildOfType(this, RElseBlock.class);
  }

  @Override
  @NotNull
  public Language getLanguage() {
    return RubyFileType.RUBY.getLanguage();
  }

  @Override
  @NotNull
  public String getName() {
    // The name is the full source text of the body, and getPresentableText shows that same text in
    // the presentation.
    return getText();
  }

  @Override
  public String toString() {
    // Prints the element type rather than the source text, which keeps PSI tree dumps short.
    return getNode().getElementType().toString();
  }

  @Override
  public PsiElement replace(@NotNull final PsiElement newElement) {
    // When the parent is an AST-backed PSI wrapper, the platform replace path is used. Otherwise
    // the plugin helper swaps the child inside the parent, its result is unused, and newElement
    // itself is returned.
    if (getParent() instanceof ASTDelegatePsiElement) {
      return super.replace(newElement);
    }
    else {
      RubyPsiUtilBase.getInstance().replaceInParent(this, newElement);
      return newElement;
    }
  }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return RBodyStatementImpl.this.getPresentableText();
      }

      @Override
      public String getLocationString() {
        // Body statements have no location string to show next to their text.
        return null;
      }

      @Override
      public Icon getIcon(boolean b) {
        // The boolean argument is ignored, and the icon is always requested with the same fixed
        // flags.
        return RBodyStatementImpl.this.getIcon(1);
      }
    };
  }

  protected String getPresentableText() {
    return getName();
  }

  @Override
  public RContainer getParentContainer() {
    // Walks up the ancestors to the nearest RContainer and yields null when none encloses this
    // body.
    return PsiTreeUtil.getParentOfType(this, RContainer.class);
  }

  @Override
  @Nullable
  public LanguageLevel getLanguageLevel() {
    final RTopLevelContainer container = PsiTreeUtil.getParentOfType(this, RTopLevelContainer.class);
    // Outside any top-level container, such as in a detached tree, LanguageLevel.DEFAULT is used
    // instead of null.
    return (container != null) ? container.getLanguageLevel() : LanguageLevel.DEFAULT;
  }

  @Override
  @Nullable
  public PsiReference getReferenceEx(boolean containRCallNodes) {
    // The flag is ignored, and the plain getReference result is returned either way.
    return getReference();
  }
}
