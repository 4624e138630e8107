/*
 * Represents a Ruby sequence of statements as a PSI node and keeps a lazily built list of its
 * statements. That list holds its direct RPsiElement children, followed by whatever its
 * RStatementsProvider children supply. Any change in the subtree drops the list, so the next read
 * rebuilds it. The node's type is the type of its last expression child. Inserting a method places
 * it ahead of the first bare visibility call. In template files with several languages, inserts go
 * through TemplateIntegrationUtils first and fall back to the default PSI insert when that returns
 * null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyVisibilityCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RCompoundStatementImpl extends RPsiElementBaseImpl implements RCompoundStatement, RExpressionEx {

  //local list of all statements
  @Nullable private List<RPsiElement> statements = null;

  public RCompoundStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRCompoundStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public List<RPsiElement> getStatements() {
    // Built on first call and reused until the subtree changes, so callers share one list
    // instance.
    if (statements == null) statements = collectStatements();
    return statements;
  }

  private List<RPsiElement> collectStatements() {
    List<RPsiElement> statements = new LinkedList<RPsiElement>();
    for (final RPsiElement rPsiElement : RubyPsiUtil.getInstance().getChildrenByFilter(this, RPsiElement.class)) {
      statements.add(rPsiElement);
    }
    // Provider statements are appended after all direct RPsiElement children, so they always come
    // last in the list.
    for (RStatementsProvider statementsProvider : RubyPsiUtil.getInstance().getChildrenByFilter(this, RStatementsProvider.class)) {
      statements.addAll(statementsProvider.findStatements());
    }
    return statements;
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Without this reset, getStatements would keep returning statements from the tree as it was
    // before the edit.
    resetStatements();
  }

  private void resetStatements() {
    statements = null;
  }

  @Override
  @NotNull
  public PsiElement[] getChildren() {

    PsiElement child = getFirstChild();

    if (child == null)
      return PsiElement.EMPTY_ARRAY;

    List<PsiElement> result = new LinkedList<PsiElement>();
    while (child != null) {
      ASTNode childNode = child.getNode();
      // Only composite nodes and outer-language fragments count as children; leaf tokens such as
      // whitespace and separators are skipped.
      if (childNode instanceof CompositeElement || childNode instanceof OuterLanguageElement) {
        result.add(child);
      }
      child = child.getNextSibling();
    }
    return PsiUtilCore.toPsiElementArray(result);
  }

  @Override
  @NotNull
  public RType getType() {
    // The context caches the result and calls computeType only when no cached type exists.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  @NotNull
  public RType computeType() {
    // With three expression children the type is that of the third; with none it stays REmptyType.
    List<RExpression> statements = RubyPsiUtil.getInstance().getChildrenByFilter(this, RExpression.class);
    int count = statements.size();
    RType type = REmptyType.INSTANCE;
    if (count > 0) {
      type = statements.get(count - 1).getType();
    }
    return type;
  }

  @Override
  public PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
    if (!(element instanceof RMethod)) {
      return super.add(element);
    }

    getContainingFile();

    // The method goes above the first identifier whose text is a visibility call. Ruby applies
    // such a bare call to the definitions after it, so the new method stays outside its effect.
    for (RPsiElement st : getStatements()) {
      if (st instanceof RIdentifier) {
        if (RubyCallTypeRegistry.getInstance().getCallType(st.getText()) instanceof RubyVisibilityCallType) {
          return addBefore(element, st);
        }
      }
    }

    // No visibility marker was found, so the method is appended normally.
    return super.add(element);
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    if (anchor == null)
      return super.addBefore(element, anchor);

    PsiFile psiFile = anchor.getContainingFile();
    if (psiFile == null)
      return super.addBefore(element, anchor);
    FileViewProvider viewProvider = psiFile.getViewProvider();
    Set<Language> languages = viewProvider.getLanguages();
    // A file whose only language is Ruby needs no template handling.
    if (languages.size() == 1 && languages.iterator().next() == RubyLanguage.INSTANCE)
      return super.addBefore(element, anchor);

    PsiFile ruby = viewProvider.getPsi(ERbLanguage.RHTML);

    // Two languages with an RHTML view present also use the plain insert.
    if (languages.size() == 2 && ruby != null) {
      return super.addBefore(element, anchor);
    }

    // The final true asks the template helper to insert before the anchor; a null result falls
    // back to the plain insert.
    PsiElement el = TemplateIntegrationUtils.getInstance().addRubyStatement(viewProvider, this, element, anchor, true);

    if (el != null)
      return el;

    // Proceed
    return super.addBefore(element, anchor);
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    // Empty anchor
    if (anchor == null)
      return super.addAfter(element, anchor);
    // Check anchor's language
    PsiFile psiFile = anchor.getContainingFile();
    if (psiFile == null)
      return super.addAfter(element, anchor);

    FileViewProvider viewProvider = psiFile.getViewProvider();
    Set<Language> languages = viewProvider.getLanguages();
    // Unlike addBefore, any single-language file takes the plain path here, not only a Ruby one.
    if (languages.size() == 1) {
      return super.addAfter(element, anchor);
    }

    PsiFile ruby = viewProvider.getPsi(ERbLanguage.RHTML);

    if (languages.size() == 2 && ruby != null) {
      return super.addAfter(element, anchor);
    }

    // Here false selects insertion after the anchor.
    PsiElement el = TemplateIntegrationUtils.getInstance().addRubyStatement(viewProvider, this, element, anchor, false);

    if (el != null)
      return el;

    // Proceed
    return super.addAfter(element, anchor);
  }

  /**
   * Deletes the statement along with the separator in front of it, so no empty line or stray
   * whitespace is left. The statement must be a direct RPsiElement child of this node.
   */
  public void removeStatement(final PsiElement psiElement) {
    assert psiElement.getParent() == this;
    assert psiElement instanceof RPsiElement;

    RubyPsiUtil rubyPsiUtil = RubyPsiUtil.getInstance();
    PsiElement firstToRemove = rubyPsiUtil.getPrevSignificantSibling(psiElement);
    // If the previous significant sibling is an end-of-line token, the range starts there and the
    // newline goes too. Otherwise it starts just after that sibling, removing only the gap.
    if (firstToRemove == null || firstToRemove.getNode().getElementType() != RubyTokenTypes.tEOL) {
      firstToRemove = firstToRemove != null ? firstToRemove.getNextSibling() : null;
    }
    // With no earlier sibling, only the statement itself is deleted.
    if (firstToRemove == null)
      firstToRemove = psiElement;

    PsiElement parent = psiElement.getParent();
    parent.deleteChildRange(firstToRemove, psiElement);
  }

  @Override
  @NotNull
  public String getName() {
    // Takes the name of the nearest enclosing named element, such as a method. It falls back to
    // the base name when there is none or its name is null.
    PsiNamedElement e = PsiTreeUtil.getParentOfType(this, PsiNamedElement.class);
    if (e != null) {
      String name = e.getName();
      if (name != null) {
        return name;
      }
    }
    return super.getName();
  }
}
