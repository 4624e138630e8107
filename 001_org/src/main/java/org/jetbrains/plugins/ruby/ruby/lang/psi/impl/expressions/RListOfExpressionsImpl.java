/*
 * PSI node for a comma-separated list of Ruby expressions. getElements filters the children,
 * getElement indexes into that filtered list, and addInternal keeps the list well formed by
 * inserting a comma when a new expression lands right after another. References come from
 * providers registered for the list type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.Factory;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RListOfExpressionsImpl extends RPsiElementBaseImpl implements RListOfExpressions {

  public RListOfExpressionsImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  public List<RPsiElement> getElements() {
    
    List<RPsiElement> elements = new ArrayList<RPsiElement>();

    for (PsiElement e : getChildren()) {
      // Heredoc bodies are children of the list but not list items, so they are dropped before the
      // RPsiElement check.
      if (e.getNode().getElementType() == RubyElementTypes.HEREDOC_VALUE) {
        continue;
      } else if (e instanceof RPsiElement) {
        elements.add((RPsiElement) e);
      }
    }
    
    return elements;
  }

  public RPsiElement getElement(int i) {
    List<RPsiElement> elements = getElements();
    // The filtered list is rebuilt on each call; an index past the end, such as i = 2 with two
    // elements, gives null, while a negative index still throws from List.get.
    return (elements.size() > i) ? elements.get(i) : null;
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRListOfExpressions(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    final CharTable space = SharedImplUtil.findCharTableByTree(getNode());
    final ASTNode result = super.addInternal(first, last, anchor, before);
    final ASTNode result_prev = result.getTreePrev();
    // Only the immediate tree predecessor is checked, so inserting b right behind a yields a , b;
    // if a comma or other non-expression node already precedes the result, nothing is added.
    if (result_prev != null && result_prev.getPsi() instanceof RExpression && result.getPsi() instanceof RExpression) {
      final LeafElement newChild = Factory.createSingleLeafElement(RubyTokenTypes.tCOMMA, ",", 0, 1, space, getManager());
      // Anchoring on result_prev with before = FALSE places the comma after that node, between it
      // and the new child.
      super.addInternal(newChild, newChild, result_prev, Boolean.FALSE);
    }
    return result;
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this, RListOfExpressions.class);
  }
}
