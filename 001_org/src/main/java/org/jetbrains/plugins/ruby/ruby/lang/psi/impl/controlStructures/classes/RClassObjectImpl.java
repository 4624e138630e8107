package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * The object whose singleton class is opened or gets a method: self in class << self and in
 * def self.name.
 */
public class RClassObjectImpl extends RPsiElementBaseImpl implements RClassObject {
  public RClassObjectImpl(final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public RPsiElement getExpression() {
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }
}
