package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Finds what "go to super" starts from at the caret.
 */
public class RubyGotoSuperHandler {
  private RubyGotoSuperHandler() {
  }

  /**
   * @param classOnly whether only a class or module counts; otherwise the method at the caret does too
   * @return the element at the caret, taken up to the level of the container's own statements, so that the
   * container is the nearest one around it; and the container's symbol. Null where the caret is in no such
   * container, or its symbol is not found.
   */
  @Nullable
  public static Pair<PsiElement, Symbol> findElementAndSymbol(@NotNull final Editor editor, @NotNull final PsiFile file,
                                                              final boolean classOnly) {
    final int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) {
      element = file.findElementAt(offset - 1);
    }
    if (element == null) {
      return null;
    }
    RContainer container = PsiTreeUtil.getParentOfType(element, RContainer.class);
    while (container != null && classOnly && !(container instanceof RClass || container instanceof RModule)) {
      container = PsiTreeUtil.getParentOfType(container, RContainer.class);
    }
    if (container == null || container instanceof PsiFile) {
      return null;
    }
    while (PsiTreeUtil.getParentOfType(element, RContainer.class) != container) {
      element = element.getParent();
    }
    final Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    return symbol != null ? Pair.create(element, symbol) : null;
  }
}
