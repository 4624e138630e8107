/*
 * Flags method calls written with an empty argument list, such as "foo()" or "obj.bar()", and
 * attaches RemoveRedundantParenthesesFix to each report. Calls are caught two ways: visitRFid
 * checks an RFid name by looking at its parent and siblings, and visitRCall checks the whole call
 * text. The package-private identifierBeforeParentheses is the shared text test, also used by the
 * fix to locate the node to rewrite.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.afterMethodCall;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyParenthesesAfterMethodCallVisitor extends RubyInspectionVisitor{

  // Text ending in an empty pair of parentheses; group 1 is what precedes them
  private static final Pattern emptyParenthesesPattern = Pattern.compile("(.+)\\(\\s*\\)$");

  public RubyParenthesesAfterMethodCallVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRFid(RFid fid) {
    if (isApplicableFid(fid)) {
      reportRedundantParentheses(fid);
    }
  }

  @Override
  public void visitRCall(RCall call) {
    String text = call.getText();
    // The call's full text must end in empty parentheses. Otherwise there is nothing to report.
    if(identifierBeforeParentheses(text) == null) return;

    PsiElement firstChild = call.getFirstChild();
    if (firstChild == null) return;

    // The problem is placed on the method name, not on the whole call: the identifier itself, or
    // the last part of a dotted reference.
    if (firstChild instanceof RIdentifier) {
      reportRedundantParentheses(firstChild);
    } else if (firstChild instanceof RDotReference) {
      PsiElement lastChild = firstChild.getLastChild();
      // An RFid at the end of a dotted reference is not reported here. That shape is what
      // visitRFid examines.
      if (lastChild instanceof RFid) return;
      reportRedundantParentheses(lastChild);
    }
  }

  private void reportRedundantParentheses(PsiElement problemElement) {
    registerProblem(problemElement, RBundle.message("inspection.parentheses.after.method.call"), new RemoveRedundantParenthesesFix());
  }

  /**
   * After a dotted reference, the tokens that follow it must be "(", an element with empty text,
   * and ")" in that order. Any other sequence, or a missing sibling, returns false.
   */
  private static boolean isApplicableFid(@NotNull RExpression expression) {
    PsiElement parent = expression.getParent();
    if (parent == null) return false;
    if (parent instanceof RDotReference) {
      PsiElement nextSibling = parent.getNextSibling();
      if (nextSibling == null) return false;
      if(nextSibling.getText().equals("(")) {
        PsiElement afterParen = nextSibling.getNextSibling();
        // The middle sibling must have empty text. Parentheses containing anything, such as "( )"
        // with a space, fail this path.
        if(afterParen != null && afterParen.getText().isEmpty()) {
          PsiElement closeParen = afterParen.getNextSibling();
          if(closeParen != null && closeParen.getText().equals(")")) {
            return true;
          }
        }
      }
    } else if (parent instanceof RCall) {
      String text = parent.getText();
      if(identifierBeforeParentheses(text) != null) return true;
    }
    return false;
  }

  @Nullable
  static String identifierBeforeParentheses(String text) {
    Matcher matcher = emptyParenthesesPattern.matcher(text);
    if(matcher.matches()) {
      return matcher.group(1);
    }
    return null;
  }
}
