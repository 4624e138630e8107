package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMathBinExpressionImpl;

/* Implements intention to convert string concatenation like 'line' + value into "line#{value}".
        *
        */
public class StringSumToSubstitutionIntention implements IntentionAction {
  public StringSumToSubstitutionIntention() {
  }

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.string.sum.to.subtitution");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.string.sum.to.subtitution");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!RubyIntentionUtil.isAvailable(file)) {
      return false;
    }
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    RMathBinExpressionImpl mathBinExpression = PsiTreeUtil.getParentOfType(element, RMathBinExpressionImpl.class);

    // if there is no binary math expression at caret position
    if (mathBinExpression == null) {
      return false;
    }
    List<PsiElement> list = collectConcatOperands(mathBinExpression);

    // Offered only if at least one operand is a string literal, so 1 + 2 gets nothing.
    for (PsiElement k : list) {
      if (k instanceof RBaseStringImpl) {
        return true;
      }
    }
    return false;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    RMathBinExpressionImpl bin_expr = PsiTreeUtil.getParentOfType(element, RMathBinExpressionImpl.class);
    if (bin_expr == null) return;

    PsiElement cont = bin_expr.getParent();
    // Climb to the outermost binary math expression so the whole chain is rewritten. With the
    // caret in "a" of "a" + b + "c", the innermost node is ("a" + b), but the rewrite covers all
    // three operands.
    while (cont instanceof RMathBinExpressionImpl) {
      bin_expr = (RMathBinExpressionImpl)cont;
      cont = cont.getParent();
    }

    String str = buildQuotedString(bin_expr);
    if (str == null) {
      return;
    }
    PsiElement text = RubyElementFactory.createExpressionFromText(file, str);
    bin_expr.replace(text);
  }

  /**
   * Iterates through string concatenation and creates equvivalent string with substitutions.
   *
   * @param element binary string concatenation
   * @return ruby equvivalent string with substitutions
   */
  @Nullable
  private static String buildQuotedString(RMathBinExpressionImpl element) {
    String result = "";
    // Operands are joined in source order. For example, 'line' + value gives "line#{value}".
    for (PsiElement x : collectConcatOperands(element)) {
      result += getStringPart(x);
    }
    // Literal content is placed between double quotes; single-quoted content is escaped first.
    return "\"" + result + "\"";
  }

  /**
   * Collects all operands of given chain of plus expressions. Results are collected according tree traverse rules.
   * Eg.
   * "(3 + "11") + (4 + "qwe")" results in 3 "11" 4 "qwe"
   *
   * @param element binary expression
   * @return list of operands
   */
  private static List<PsiElement> collectConcatOperands(final RPsiElement element) {
    // Only a plus with a right operand is split. Any other operator, or a missing right operand,
    // keeps the element as one operand and puts it into a substitution.
    if (element instanceof RMathBinExpressionImpl && ((RMathBinExpressionImpl)element).getOperationType() == RubyTokenTypes.tPLUS) {
      final RPsiElement leftElement = ((RMathBinExpressionImpl)element).getLeftOperand();
      final RPsiElement rightElement = ((RMathBinExpressionImpl)element).getRightOperand();
      if (rightElement != null) {
        List<PsiElement> list = new LinkedList<PsiElement>();
        list.addAll(collectConcatOperands(leftElement));
        list.addAll(collectConcatOperands(rightElement));
        return list;
      }
    }
    // Base case: the returned list always holds at least one element.
    List<PsiElement> list = new LinkedList<PsiElement>();
    list.add(element);
    return list;
  }

  /**
   * Builds component (unquoted) for given element.
   *
   * If given element is a string literal, its content is returned (escaped for double quotes if single-quoted).
   * Any other element is returned surrounded with substitution (eg. #{complex}).
   *
   * @param x element to be processed
   * @return unquoted component representation
   */
  private static String getStringPart(final PsiElement x) {
    String result = "";
    if (x instanceof RBaseStringImpl) {
      // The pieces of the literal's content are joined and its quotes are dropped.
      for (final PsiElement p : ((RBaseStringImpl)x).getPsiContent()) {
        result += p.getText();
      }
      if (x.getText().startsWith("'")) {
        result = singleToDoubleQuoted(result);
      }
    }
    else {
      result += "#{" + x.getText() + "}";
    }
    return result;
  }

  private static String singleToDoubleQuoted(final String s) {
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == '\\' || s.charAt(i + 1) == '\'')) {
        c = s.charAt(++i);
      }
      if (c == '\\' || c == '"') {
        sb.append('\\');
      }
      else if (c == '#' && i + 1 < s.length() && "{@$".indexOf(s.charAt(i + 1)) >= 0) {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public boolean startInWriteAction() {
    return true;
  }
}
