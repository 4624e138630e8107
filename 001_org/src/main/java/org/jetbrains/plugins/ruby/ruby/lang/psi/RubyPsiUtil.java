package org.jetbrains.plugins.ruby.ruby.lang.psi;

import java.util.List;
import java.util.ArrayList;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.tree.IElementType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Helpers over Ruby syntax trees.
 */
public class RubyPsiUtil {
  private static final RubyPsiUtil INSTANCE = new RubyPsiUtil();

  private RubyPsiUtil() {
  }

  public static RubyPsiUtil getInstance() {
    return INSTANCE;
  }

  /**
   * @return the statement the element is part of (the element itself if it is one): the ancestor
   *         whose parent is a compound statement; null outside of statements
   */
  @Nullable
  public RPsiElement getStatement(@Nullable PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      final PsiElement parent = current.getParent();
      if (parent != null && parent.getNode() != null &&
          parent.getNode().getElementType() == RubyElementTypes.COMPOUND_STATEMENT) {
        return current instanceof RPsiElement ? (RPsiElement)current : null;
      }
      current = parent;
    }
    return null;
  }

  /**
   * @return the Ruby version of the element's file, the default one for other elements
   */
  @NotNull
  public LanguageLevel getLanguageLevel(@Nullable PsiElement element) {
    final LanguageLevel level = element instanceof RPsiElement ? ((RPsiElement)element).getLanguageLevel() : null;
    return level != null ? level : LanguageLevel.DEFAULT;
  }

  /**
   * @return the index-th direct child of the class, or null
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T getChildByFilter(@NotNull PsiElement element, @NotNull Class<T> aClass, int index) {
    int count = 0;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child) && count++ == index) {
        return (T)child;
      }
    }
    return null;
  }

  /**
   * @return the index-th direct child whose node is of the type, or null
   */
  @Nullable
  public PsiElement getChildByFilter(@NotNull PsiElement element, @NotNull IElementType type, int index) {
    return getChildByFilter(element, TokenSet.create(type), index);
  }

  /**
   * @return the index-th direct child whose node is of one of the types, or null
   */
  @Nullable
  public PsiElement getChildByFilter(@NotNull PsiElement element, @NotNull TokenSet types, int index) {
    int count = 0;
    for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType()) && count++ == index) {
        return child.getPsi();
      }
    }
    return null;
  }

  /**
   * @return the direct children of the class, in order
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public <T> List<T> getChildrenByFilter(@NotNull PsiElement element, @NotNull Class<T> aClass) {
    final List<T> result = new ArrayList<T>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) {
        result.add((T)child);
      }
    }
    return result;
  }

  /**
   * @return the nearest sibling before the element that is of the class, or null
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T getElementToLeftWithSameParent(@NotNull PsiElement element, @NotNull Class<T> aClass) {
    for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (aClass.isInstance(prev)) {
        return (T)prev;
      }
    }
    return null;
  }

  /**
   * @return the content of a string without substitutions, else the name the element stands for
   */
  @NotNull
  public String getElementText(@NotNull PsiElement element) {
    return RubyPsiUtilBase.getInstance().getElementText(element);
  }

  /**
   * @return the nearest sibling before the element that is neither white space nor a comment (a line
   *         end counts), or null
   */
  @Nullable
  public PsiElement getPrevSignificantSibling(@NotNull PsiElement element) {
    for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      final ASTNode node = prev.getNode();
      if (node == null || !INSIGNIFICANT.contains(node.getElementType())) {
        return prev;
      }
    }
    return null;
  }

  /**
   * @return the innermost expression the element is part of (the element itself if it is one), or null
   *         when no expression holds it
   */
  @Nullable
  public RExpression getCoveringExpression(@Nullable PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof RExpression) {
        return (RExpression)current;
      }
    }
    return null;
  }

  /**
   * @return whether the element declares what it names: it is written by an assignment (plain, multiple
   *         or operator assignment) or it is a parameter where the parameter is declared
   */
  public boolean isDeclaration(@NotNull PsiElement element) {
    if (RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) != null ||
        RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) != null) {
      return true;
    }
    return element instanceof RIdentifier && ((RIdentifier)element).isParameterDeclaration();
  }

  /**
   * @return the nearest class or module the element is in, not counting the element itself
   */
  @Nullable
  public RContainer getContainingRClassOrModule(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class);
  }

  private static final TokenSet INSIGNIFICANT =
    TokenSet.create(RubyTokenTypes.tWHITE_SPACE, RubyTokenTypes.TLINE_COMMENT, RubyTokenTypes.tBLOCK_COMMENT);

  /**
   * @return the nearest class the element is in, not counting the element itself
   */
  @Nullable
  public RClass getContainingRClass(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RClass.class);
  }

  /**
   * @return the assignment that declares the element (its left part), or null when none does
   */
  @Nullable
  public PsiElement getDeclaration(@NotNull PsiElement element) {
    final PsiElement assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(element);
    return assignment != null ? assignment : RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element);
  }

  /**
   * @return whether the element is a node of the type
   */
  public boolean checkElementType(@Nullable PsiElement element, @NotNull IElementType type) {
    final ASTNode node = element != null ? element.getNode() : null;
    return node != null && node.getElementType() == type;
  }
}
