/*
 * Keeps the project, name, kind and parent given at construction and answers the Symbol queries
 * from them. The declaration queries return null or empty here. A subclass that overrides
 * getPsiElement or getChildren makes getAllDeclarations and both getChildren overloads work
 * through its override. Equality is by value over kind, name and parent, and it recurses up the
 * parent chain.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;

/**
 * A symbol known by name and kind only, with no declaration in the source (for instance the
 * accessors a call declares). It has no children.
 */
public class SymbolImpl implements Symbol {
  private final Project myProject;
  private final String myName;
  private final Type myType;
  private final Symbol myParent;

  /**
   * Name and parent may be null; equals and hashCode treat null as a value of its own.
   */
  public SymbolImpl(@NotNull final Project project, @Nullable final String name, @NotNull final Type type, @Nullable final Symbol parent) {
    myProject = project;
    myName = name;
    myType = type;
    myParent = parent;
  }

  public String getName() {
    return myName;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  public Symbol getParentSymbol() {
    return myParent;
  }

  /**
   * For a method under a class under a file, this returns the file's symbol; a symbol with no
   * parent returns itself.
   */
  public Symbol getRootSymbol() {
    Symbol root = this;
    while (root.getParentSymbol() != null) {
      root = root.getParentSymbol();
    }
    return root;
  }

  public Icon getExplicitIcon() {
    return null;
  }

  public PsiElement getPsiElement() {
    return null;
  }

  @NotNull
  public Collection<PsiElement> getAllDeclarations(@Nullable final PsiElement context) {
    // Goes through getPsiElement rather than a field, so a subclass that returns its declaration
    // there gets a one-element list without overriding this method.
    final PsiElement element = getPsiElement();
    return element == null ? Collections.<PsiElement>emptyList() : Collections.singletonList(element);
  }

  @NotNull
  public Children getChildren() {
    return ChildrenImpl.EMPTY;
  }

  @NotNull
  public List<Symbol> getChildren(final Type type, @Nullable final PsiElement context) {
    // Both overloads delegate to getChildren(), so overriding that one method changes them both;
    // here both return empty through ChildrenImpl.EMPTY.
    return getChildren().getSymbolsOfTypes(type.asSet(), context);
  }

  @NotNull
  public List<Symbol> getChildren(final TypeSet types, final PsiElement context) {
    return getChildren().getSymbolsOfTypes(types, context);
  }

  public Module getModule() {
    return null;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /**
   * Symbols are equal when they have the same kind and name under equal parents.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // Comparing getClass rather than using instanceof means a SymbolImpl never equals a subclass
    // instance with the same fields, which keeps equals symmetric with PsiElementSymbol's extra
    // check.
    if (o == null || getClass() != o.getClass()) return false;
    final SymbolImpl symbol = (SymbolImpl)o;
    // Parent equality recurses, so two same-kind symbols named C are equal only when their parents
    // match all the way to the top.
    return myType == symbol.myType &&
           (myName == null ? symbol.myName == null : myName.equals(symbol.myName)) &&
           (myParent == null ? symbol.myParent == null : myParent.equals(symbol.myParent));
  }

  @Override
  public int hashCode() {
    // Combines the same three fields as equals with factor 31, so equal symbols hash alike; the
    // parent's hash also recurses up the tree.
    int result = myType.hashCode();
    result = 31 * result + (myName != null ? myName.hashCode() : 0);
    result = 31 * result + (myParent != null ? myParent.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return myType + " " + myName;
  }
}
