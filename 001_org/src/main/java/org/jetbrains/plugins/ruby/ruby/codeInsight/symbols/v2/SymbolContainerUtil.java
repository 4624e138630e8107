package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.RDocMembersUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RGlobalVarHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

/**
 * Walks the definitions written directly in a container (a file, class, module or method), with the
 * fields assigned in it and the members its comments declare, or in a class_eval block, as symbols
 * under the container's symbol.
 */
public class SymbolContainerUtil {
  private SymbolContainerUtil() {
  }

  /**
   * @param element         a container or a class_eval block call
   * @param processor       gets a symbol for each definition, in text order
   * @param containerSymbol the parent of the symbols made
   * @param invocationPoint where the lookup starts
   * @return false as soon as the processor asks to stop, true otherwise
   */
  public static boolean processOwnChildren(@NotNull final PsiElement element,
                                           @NotNull final SymbolPsiProcessor processor,
                                           @Nullable final Symbol containerSymbol,
                                           @Nullable final PsiElement invocationPoint) {
    // the superclass a class declaration names goes to its callback first
    if (element instanceof RClass && ((RClass)element).getSuperClassValue() != null &&
        !processor.processSuperClass(containerSymbol, (RClass)element, ((RClass)element).getSuperClassValue())) {
      return false;
    }
    final SymbolContainerVisitor visitor = new SymbolContainerVisitor(processor, containerSymbol, invocationPoint);
    for (PsiElement child : getOwnElements(element)) {
      visitor.reset();
      child.accept(visitor);
      if (!visitor.getResult()) return false;
    }
    return !(element instanceof RContainerBase) || processDocumentationSymbols((RContainerBase<?>)element, processor, containerSymbol);
  }

  /**
   * The members the comments of a class or module declare (RDoc directives, YARD tags), each a
   * symbol of the comment that declares it.
   */
  private static boolean processDocumentationSymbols(@NotNull final RContainerBase<?> container,
                                                     @NotNull final SymbolPsiProcessor processor,
                                                     @Nullable final Symbol containerSymbol) {
    final String name = processor.getName();
    for (DocumentationSymbol symbol : container.getDocumentationSymbols()) {
      if (name != null && !name.equals(symbol.getName())) continue;
      final PsiComment comment = RDocMembersUtil.findDeclaringComment(container, symbol);
      if (comment != null && !processor.process(new PsiElementSymbol<PsiComment>(comment, symbol.getName(), symbol.getType(), containerSymbol))) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  private static List<? extends PsiElement> getOwnElements(@NotNull final PsiElement element) {
    if (element instanceof RFieldHolder) {
      // the fields assigned in a class, module or file (in its methods too) are its children as well,
      // and so are the constants assigned in it and the globals assigned anywhere in a file
      final List<PsiElement> elements = new ArrayList<PsiElement>(((RContainer)element).getStructureElements());
      elements.addAll(((RFieldHolder)element).getFieldsDeclarations());
      elements.addAll(RContainerUtil.getConstantDeclarations(element));
      if (element instanceof RGlobalVarHolder) {
        elements.addAll(RGlobalVarHolderUtil.collectGlobalVarDeclarations((RGlobalVarHolder)element, null));
      }
      return elements;
    }
    if (element instanceof RContainer) {
      return ((RContainer)element).getStructureElements();
    }
    if (element instanceof RBlockCall) {
      final List<RPsiElement> statements = ((RBlockCall)element).getBlock().getCompoundStatement().getStatements();
      return statements;
    }
    return Collections.emptyList();
  }
}
