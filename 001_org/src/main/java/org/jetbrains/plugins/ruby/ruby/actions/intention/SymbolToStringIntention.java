/*
 * Offers to turn a symbol at the caret into a single-quoted string holding the symbol's value, so
 * :name becomes 'name'. isAvailable and invoke both locate the nearest RSymbol enclosing the caret
 * leaf. Availability also needs the value to pass TextUtil.isCID. invoke parses the quoted text
 * and replaces the symbol with the result.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class SymbolToStringIntention implements IntentionAction {
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.symbol.to.string");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.symbol.to.string");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!RubyIntentionUtil.isAvailable(file)) {
      return false;
    }
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());

    final RSymbol symbol = PsiTreeUtil.getParentOfType(element, RSymbol.class);
    // The isCID test on the value is the only check made on the symbol's content.
    return symbol != null && TextUtil.isCID(symbol.getValue());
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RSymbol symbol = PsiTreeUtil.getParentOfType(element, RSymbol.class);
    if (symbol != null) {
      // The value is wrapped in single quotes and parsed in the context of the current file.
      symbol.replace(RubyElementFactory.createElementFromText(file, "'" + symbol.getValue() + "'"));
    }
  }

  public boolean startInWriteAction() {
    // true so invoke runs inside a write action.
    return true;
  }
}
