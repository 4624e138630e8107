/*
 * Represents a Ruby singleton class body ("class << obj") in the PSI tree, built from an AST node
 * or from an index stub. Its only name-like child is the object expression after "<<". getObject
 * finds that child, and getNameElement returns it. Unlike a normal class, it reports no class name
 * or superclass and does not support renaming. The presentable name is the full name prefixed with
 * "<<".
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RObjectClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RObjectClassPresentationUtil;

public class RObjectClassImpl extends RClassBase<RObjectClassStub> implements RObjectClass, StubBasedPsiElement<RObjectClassStub> {
  /**
   * Cached utility instance used by getObject to search the direct children.
   */
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RObjectClassImpl(ASTNode astNode) {
    super(astNode);
  }

  public RObjectClassImpl(final RObjectClassStub stub) {
    super(stub, RubyStubElementTypes.OBJECT_CLASS);
  }

  @Override
  @NotNull
  public String getPresentableName() {
    return "<<" + getFullName();
  }

  @Override
  @Nullable
  public RClassObject getObject() {
    // Searches for the first child whose element type is CLASS_OBJECT; index 0 picks the first
    // match.
    final PsiElement objectAsPsi = psiUtil.getChildByFilter(this, RubyElementTypes.CLASS_OBJECT, 0);
    // The cast relies on every CLASS_OBJECT node being backed by RClassObjectImpl.
    return (objectAsPsi != null) ? (RClassObjectImpl) objectAsPsi : null;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor) visitor).visitRObjectClass(this);
    else super.accept(visitor);
  }

  @Override
  public RPsiElement getNameElement() {
    return getObject();
  }

  @Override
  public PsiElement setName(@NotNull @NonNls final String name) throws IncorrectOperationException {
    // Renaming is not supported: the tree is left unchanged and null is returned instead of this
    // element.
    return null;
  }

  @Override
  @Nullable
  public RName getClassName() {
    // Always null, because a singleton class has no RName child; its target object is reached
    // through getObject instead.
    return null;
  }

  @Override
  @Nullable
  public RQualifiedName getSuperClassValue() {
    // Always null; a singleton class body carries no superclass clause to read.
    return null;
  }

  @Override
  public ItemPresentation getPresentation() {
    return RObjectClassPresentationUtil.getPresentation(this);
  }
}
