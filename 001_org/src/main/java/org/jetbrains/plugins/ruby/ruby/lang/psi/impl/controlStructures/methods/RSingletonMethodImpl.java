/*
 * PSI of a singleton method such as def self.name or def obj.name, built on the shared method base
 * with the singleton stub. It adds the receiver object, found under the NAME node. It fixes three
 * answers that differ from an instance method: never a constructor, always public, and typed as a
 * class method. Ruby visitors get the singleton-specific callback, and any other visitor falls
 * back to the base accept.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RSingletonMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI of a singleton method definition (def object.name ... end), made from its tree node or from
 * its stub.
 */
public class RSingletonMethodImpl extends RMethodBase<RSingletonMethodStub>
  implements RSingletonMethod, StubBasedPsiElement<RSingletonMethodStub> {
  public RSingletonMethodImpl(@NotNull ASTNode node) {
    super(node);
  }

  public RSingletonMethodImpl(@NotNull RSingletonMethodStub stub) {
    super(stub, stub.getStubType());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRSingletonMethod(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RClassObject getClassObject() {
    final ASTNode nameNode = getNode().findChildByType(RubyElementTypes.NAME);
    // Either lookup can miss on an incomplete definition, and then the result is null. The node's
    // PSI is also checked to be a class object before the cast.
    final ASTNode object = nameNode != null ? nameNode.findChildByType(RubyElementTypes.CLASS_OBJECT) : null;
    return object != null && object.getPsi() instanceof RClassObject ? (RClassObject)object.getPsi() : null;
  }

  /**
   * "def self.initialize" is not what new calls.
   */
  @Override
  public boolean isConstructor() {
    return false;
  }

  /**
   * A bare private or protected statement does not change singleton methods, so they are public.
   */
  @Override
  @NotNull
  public Visibility getVisibility() {
    return Visibility.PUBLIC;
  }

  @Override
  public Type getSymbolType() {
    // This is what sets singleton methods apart from the instance-method type that plain methods
    // report.
    return Type.CLASS_METHOD;
  }
}
