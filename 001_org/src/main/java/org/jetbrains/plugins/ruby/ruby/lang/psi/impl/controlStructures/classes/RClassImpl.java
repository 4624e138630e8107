/*
 * Represents a Ruby class definition in the PSI tree and can be built either from a parsed AST
 * node or from an index stub. The superclass value comes from the stub when one is attached, and
 * otherwise from the superclass clause in the tree. That value is either a list of struct fields
 * or a qualified name. The text offset and rename both go through the class's RName child, so
 * navigation lands on the name and renaming edits only that child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RStructTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RClassPresentationUtil;

public class RClassImpl extends RClassBase<RClassStub> implements StubBasedPsiElement<RClassStub> {
  public RClassImpl(ASTNode astNode) {
    super(astNode);
  }

  public RClassImpl(final RClassStub stub) {
    super(stub, RubyStubElementTypes.CLASS);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor) visitor).visitRClass(this);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public RName getClassName() {
    // Takes the first direct RName child; returns null when the definition has no name child.
    return (RName) PsiTreeUtil.getChildOfType(this, RName.class);
  }

  @Override
  @Nullable
  public Object getSuperClassValue() {
    // When a stub is attached, its stored superclass is returned without walking the AST, so this
    // works for elements loaded from the index.
    final RClassStub stub = getStub();
    if (stub != null) return stub.getSuperClass();
    final RSuperClass superClassNode = getPsiSuperClass();
    if (superClassNode != null) {
      // Index 0 selects the first RPsiElement child of the superclass clause, which is the
      // expression after the "<".
      RPsiElement superClassChild = RubyPsiUtil.getInstance().getChildByFilter(superClassNode, RPsiElement.class, 0);
      // If that expression is a call that RStructTypeProvider accepts as a struct instantiation,
      // the result is that call's fields rather than a name.
      if (superClassChild instanceof RCall && RStructTypeProvider.isStructInstantiationCall((RCall) superClassChild)) {
        return RStructTypeProvider.getFields((RCall) superClassChild);
      }
      return RNameUtil.createName(superClassNode);
    }
    // No stub and no superclass clause means the class declares no superclass.
    return null;
  }

  /**
   * Exposes the offset of the whole element, which is otherwise hidden by the getTextOffset
   * override below.
   */
  public int getOriginalTextOffset() {
    return super.getTextOffset();
  }

  @Override
  public int getTextOffset() {
    // Falls back to the element's own start offset when no name child exists.
    RName className = getClassName();
    if(className != null)
      return className.getTextOffset();
    else
      return getOriginalTextOffset();
  }

  @Override
  public PsiElement setName(@NotNull @NonNls final String name) throws IncorrectOperationException {
    final RName className = getClassName();
    // Without a name child nothing is renamed, but the element is still returned as if the rename
    // succeeded.
    if (className != null) {
      className.setName(name);
    }
    return this;
  }

  @Override
  public RPsiElement getNameElement() {
    return getClassName();
  }

  @Override
  public ItemPresentation getPresentation() {
    return RClassPresentationUtil.getPresentation(this);
  }

  @Override
  public Icon getIcon(int flags) {
    return RClassPresentationUtil.getIcon(this, flags);
  }
}
