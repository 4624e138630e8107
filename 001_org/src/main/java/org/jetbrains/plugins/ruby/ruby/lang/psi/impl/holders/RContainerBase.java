package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

/**
 * Base of the named containers (classes, modules) made from their tree node or their stub: the
 * name, kept in the stub or read from the name element, the body and what is defined in it.
 */
public abstract class RContainerBase<T extends RContainerStub> extends RStubBasedPsiElementBase<T> implements RContainer, RMethodHolder, RDocumentationSymbolsHolder {
  public RContainerBase(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public RContainerBase(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * @return the element the container's name is written in (for class << object, the object), or
   * null in incomplete code
   */
  @Nullable
  public abstract RPsiElement getNameElement();

  /**
   * The parts of the name as written: "A", "B" for "class A::B".
   */
  @Override
  @NotNull
  public List<String> getFullPath() {
    final T stub = getStub();
    if (stub != null) return stub.getStubName().getPath();
    return RNameUtilCore.getPath(getNameElement());
  }

  @Override
  @NotNull
  public String getFullName() {
    return RNameUtilCore.getFullQualifiedNameByPath(getFullPath());
  }

  /**
   * The last part of the name, "" for a container without one.
   */
  @Override
  @NotNull
  public String getName() {
    return RNameUtilCore.getName(getFullPath());
  }

  /**
   * @return the body statement (the statements with their rescue, else and ensure blocks), or null
   */
  @Nullable
  public RBodyStatement getBody() {
    return PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
  }

  @Override
  @NotNull
  public List<RPsiElement> getStatements() {
    return getCompoundStatement().getStatements();
  }

  /**
   * The structure elements of the body (not a call in the superclass's place).
   */
  @Override
  @NotNull
  public List<RPsiStructureElement> getStructureElements() {
    final T stub = getStub();
    if (stub != null) return RContainerUtil.getStructureElements(this, stub);
    final RBodyStatement body = getBody();
    return body != null ? RContainerUtil.getStructureElements(body, null) : Collections.<RPsiStructureElement>emptyList();
  }

  /**
   * The methods defined directly in the body, in text order.
   */
  @Override
  @NotNull
  public List<RMethod> getMethods() {
    return RContainerUtil.selectElementsByType(getStructureElements(), RMethod.class);
  }

  /**
   * The members only the documentation declares: kept in the stub, else read from the comments.
   */
  @Override
  @NotNull
  public Set<DocumentationSymbol> getDocumentationSymbols() {
    return RHolderUtil.collectDocumentationSymbols(this, getStub());
  }
}
