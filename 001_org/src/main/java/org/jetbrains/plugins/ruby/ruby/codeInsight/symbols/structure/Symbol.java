package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;

/**
 * A named entity of the Ruby symbol tree: a file, class, module, method, field, variable or alias,
 * with its kind, the symbol it belongs to and its declarations in the source.
 */
public interface Symbol {
  @Nullable
  String getName();

  @NotNull
  Type getType();

  /**
   * The symbol this one is declared in, null at the top of the tree.
   */
  @Nullable
  Symbol getParentSymbol();

  /**
   * The topmost symbol above this one (this one when it has no parent).
   */
  Symbol getRootSymbol();

  /**
   * An icon of its own, null when the kind's icon is meant.
   */
  @Nullable
  Icon getExplicitIcon();

  /**
   * The declaration the symbol was made from; null for symbols that have none.
   */
  @Nullable
  PsiElement getPsiElement();

  /**
   * Every declaration of the symbol seen from the context (a class may be opened several times).
   */
  @NotNull
  Collection<PsiElement> getAllDeclarations(@Nullable PsiElement context);

  @NotNull
  Children getChildren();

  @NotNull
  List<Symbol> getChildren(Type type, @Nullable PsiElement context);

  @NotNull
  List<Symbol> getChildren(TypeSet types, PsiElement context);

  @Nullable
  Module getModule();

  @NotNull
  Project getProject();
}
