/*
 * PSI helpers offered through a lazily created singleton plus one static method. getProject reads
 * an element's project inside a read action. getElementText returns a string literal's content
 * when the literal has no expression substitutions, and otherwise a name derived from the
 * element's path. replaceInParent swaps an element's AST node for another one inside the parent's
 * AST node, so the tree change happens at node level rather than through PSI methods.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;

/**
 * Different utils method
 */
public class RubyPsiUtilBase {
  
  protected static final Logger LOG = Logger.getInstance(RubyPsiUtilBase.class.getName());

  private RubyPsiUtilBase() {
  }

  @Nullable
  @Contract(value = "!null -> !null", pure = true)
  public static Project getProject(@Nullable final PsiElement element) {
    if (element == null) {
      return null;
    }
    // The read action lets callers on any thread obtain the project, and the result is returned
    // directly to the caller. Per the contract, a non-null element yields a non-null project, and
    // a null element yields null without entering the read action.
    return ApplicationManager.getApplication().runReadAction(new Computable<Project>() {
      @Override
      public Project compute() {
        return element.getProject();
      }
    });
  }

  public String getElementText(
    @NotNull PsiElement element) {
    // A literal with substitutions has no fixed content, so it falls through to the path-based
    // name like any non-literal element.
    if (element instanceof RStringLiteral && !((RStringLiteral)element).hasExpressionSubstitutions()) {
      return ((RStringLiteral) element).getContent();
    } else {
      return RNameUtilCore.getName(RNameUtilCore.getPath(element));
    }
  }

  /**
   * Lazy loaded holder for utility class
   */
  private static class SingletonHolder {
    /**
     * The JVM creates this instance when the holder class is first initialized, which happens on
     * the first getInstance call, and creates it only once.
     */
    private static final RubyPsiUtilBase instance = new RubyPsiUtilBase();
  }

  /**
   * Returns the shared instance.
   *
   * @return instance of this object
   */
  public static RubyPsiUtilBase getInstance() {
    return SingletonHolder.instance;
  }

  // -------------------------------------------------------------------
  //
  // PSI changes
  //
  // -------------------------------------------------------------------

  /**
   * Replaces itself on the given element
   *
   * @param oldElement itself
   * @param newElement replacement
   */
  public void replaceInParent(@NotNull PsiElement oldElement, @NotNull PsiElement newElement)  {
    final PsiElement parent = oldElement.getParent();
    // The parent and all three AST nodes are checked before replaceChild, because replaceChild
    // needs the old node to be a child of parentNode and a real node to put in its place.
    LOG.assertTrue(parent != null);

    ASTNode parentNode = parent.getNode();
    LOG.assertTrue(parentNode != null);

    ASTNode oldNode = oldElement.getNode();
    LOG.assertTrue(oldNode != null);

    ASTNode newNode = newElement.getNode();
    LOG.assertTrue(newNode != null);

    // The new node takes the old node's position among the parent's children.
    parentNode.replaceChild(oldNode, newNode);
  }
}
