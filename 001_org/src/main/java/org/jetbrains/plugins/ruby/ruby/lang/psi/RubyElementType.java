/*
 * Element type for Ruby PSI nodes that builds the PSI object wrapping an AST node. When a PSI
 * class was given, createElement calls that class's constructor taking one ASTNode, found by
 * reflection and cached after the first lookup. When no class was given, it falls back to a
 * generic base element. getRealText returns the supplied text, or the type's own name when none
 * was given.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.lang.reflect.Constructor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RubyElementType extends IElementType {
  protected Class<? extends PsiElement> myPsiElementClass;
  private static final Class[] nodeArgTypes = new Class[] { ASTNode.class};
  private Constructor<? extends PsiElement> nodeConstructor;
  protected String myRealText;

  public RubyElementType(String str, Class<? extends PsiElement> psiClass) {
    this(str, null, psiClass);
  }

  public RubyElementType(String str,
                         String realText, Class<? extends PsiElement> psiClass) {
    super(str, RubyFileType.RUBY.getLanguage());
    myRealText = realText;
    myPsiElementClass = psiClass;
  }

  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {


    // A null PSI class marks a type that only gets the generic wrapper, so no reflection happens
    // for it.
    if (!isSignificantRubyPsiElement()) {
      return new RPsiElementBaseImpl(node);
    }
    final PsiElement element;

    try {
      // The lookup runs only while the field is unset, and later calls reuse the cached
      // constructor.
      if (nodeConstructor == null) {
        nodeConstructor = myPsiElementClass.getConstructor(nodeArgTypes);
      }
      element = nodeConstructor.newInstance(node);

    } catch (Exception e) {
      // Any reflective failure is rethrown as IllegalStateException naming the node's element
      // type, including a missing public (ASTNode) constructor or an exception from the
      // constructor itself.
      throw new IllegalStateException("No necessary constructor for " + node.getElementType(), e);
    }

    return element;
  }

  public boolean isSignificantRubyPsiElement() {
    return myPsiElementClass != null;
  }

  public String getRealText() {
    if (myRealText != null) {
      return myRealText;
    }

    return toString();
  }
}
