/*
 * Offers to replace a string literal at the caret with a symbol of the same content, so 'name'
 * becomes :name. isAvailable accepts the literal only when its content passes TextUtil.isCID, when
 * no enclosing call has a RubyFileCallType call type, and when it is not inside a symbol. invoke
 * looks the literal up again from the caret, parses ":" plus its content and replaces the literal
 * with that element.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;

public class StringToSymbolIntention implements IntentionAction {
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.string.to.symbol");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.string.to.symbol");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!RubyIntentionUtil.isAvailable(file)) {
      return false;
    }
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    // Maps the caret leaf to the string literal containing it, or null when there is none.
    final RBaseString string = RBaseStringNavigator.getByPsiElement(element);
    // Every enclosing call is tested, so a string nested anywhere inside a call of
    // RubyFileCallType is not offered.
    RCall call = PsiTreeUtil.getParentOfType(element, RCall.class);
    while (call != null) {
      if (call.getCallType() instanceof RubyFileCallType) {
        return false;
      }
      call = PsiTreeUtil.getParentOfType(call, RCall.class);
    }

    // The content check runs only after the enclosing-call loop has passed.
    if ((string == null) || !TextUtil.isCID(string.getContent())) {
      return false;
    }

    // A string already nested inside a symbol is not offered.
    return PsiTreeUtil.getParentOfType(element, RSymbol.class) == null;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RBaseString string = RBaseStringNavigator.getByPsiElement(element);
    // Availability is not checked again here; only the null case is guarded.
    if (string != null) {
      // The unquoted content is used, so 'name' and "name" both yield :name.
      string.replace(RubyElementFactory.createElementFromText(file, ":" + string.getContent()));
    }
  }

  public boolean startInWriteAction() {
    return true;
  }
}
