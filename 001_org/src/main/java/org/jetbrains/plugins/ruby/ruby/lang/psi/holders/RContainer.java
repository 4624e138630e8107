package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * An element that holds definitions: a file, a class, a module or a method.
 */
public interface RContainer extends RPsiStructureElement {
  /**
   * @return the names the container is defined under, outermost first ("A", "test" for
   * "def A.test"); empty for a file
   */
  @NotNull
  List<String> getFullPath();

  /**
   * @return the full path joined by "::"
   */
  @NotNull
  String getFullName();

  /**
   * @param flags icon flags
   * @return the container's icon
   */
  @Nullable
  Icon getIcon(int flags);

  /**
   * @return the kind of symbol the container defines
   */
  Type getSymbolType();

  /**
   * @return the definitions and declaring calls directly in the container, in text order; those
   * inside them are not included
   */
  @NotNull
  List<RPsiStructureElement> getStructureElements();

  /**
   * @return the statements of the container's body (a file's statements)
   */
  RCompoundStatement getCompoundStatement();

  /**
   * @return the statements directly in the container's body, in order
   */
  @NotNull
  List<RPsiElement> getStatements();
}
