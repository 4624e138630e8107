package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

/**
 * Base of the containers that fields belong to (classes and modules): the instance and class
 * variables assigned in them, in their methods too, but not in the classes and modules nested in
 * them.
 */
public abstract class RFieldConstantContainerBase<T extends RContainerStub> extends RContainerBase<T> implements RFieldHolder, ScopeHolder {
  public RFieldConstantContainerBase(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public RFieldConstantContainerBase(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Each assignment of a field counts, so a field assigned twice is in the list twice.
   */
  @Override
  @NotNull
  public List<RField> getFieldsDeclarations() {
    return RContainerUtil.getFieldsDeclarations(this);
  }

  @NotNull
  public ControlFlow getControlFlow() {
    return RContainerUtil.getControlFlow(this);
  }

  @NotNull
  public Scope getScope() {
    return RContainerUtil.getScope(this);
  }
}
