/*
 * Flags single-quoted Ruby strings whose text holds a #{...} that such strings leave
 * uninterpolated, and offers a fix that rewrites the literal as a double-quoted string. The
 * inspection builds a visitor for each holder. The visitor tests each literal's content against a
 * regex and registers the problem with the fix attached. The fix later builds a replacement from
 * quoteLiteral's text through the element factory and swaps it into the tree.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.expressioninstring;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public class RubyExpressionInStringInspection extends RubyInspection {
  /**
   * Serves as the short name, while DISPLAY_NAME is both the display name and the problem message.
   */
  public static final String SHORT_TEXT = "RubyExpressionInStringInspection";
  public static final String DISPLAY_NAME = RBundle.message("inspection.expression.in.string");
  /**
   * matches() needs the whole content to fit, and . skips line breaks, so multi-line content never
   * matches. [^\\] keeps an escaped \#{ from counting, and it needs one character before #{, so a
   * #{ at the very start of the content does not count.
   */
  private static final Pattern INTERPOLATION_PATTERN = Pattern.compile(".*[^\\\\]#\\{.*\\}.*");

  @Nls
  @NotNull
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @Override
  @NotNull
  public String getShortName() {
    return SHORT_TEXT;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new ExpressionInStringVisitor(holder);
  }

  private static class ExpressionInStringVisitor extends RubyInspectionVisitor {
    public ExpressionInStringVisitor(ProblemsHolder holder) {
      super(holder);
    }

    /**
     * A double-quoted string evaluates its #{...} already.
     */
    @Override
    public void visitRDStringLiteral(@NotNull RStringLiteral rDStringLiteral) {
    }

    @Override
    public void visitRStringLiteral(@NotNull RStringLiteral rStringLiteral) {
      final Matcher matcher = INTERPOLATION_PATTERN.matcher(rStringLiteral.getContent());
      if (matcher.matches()) {
        registerProblem(rStringLiteral, DISPLAY_NAME, new ExpressionInStringFix());
      }
    }
  }

  private static class ExpressionInStringFix extends RubyFix {

    @Override
    protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
      final PsiElement element = descriptor.getPsiElement();
      final RStringLiteral rStringLiteral = (RStringLiteral)element;
      // Casting a null element still yields null, so this check is what guards the replace below.
      if (rStringLiteral == null) return;

      // The factory parses the new text with element as context, and the parsed literal takes the
      // old one's place in the tree.
      rStringLiteral.replace((RStringLiteral)RubyElementFactory.createElementFromText(
        element,
        quoteLiteral(rStringLiteral)
      ));
    }

    /**
     * The single-quoted escapes \\ and \' are read first; then backslashes and double quotes are escaped, so
     * that the new double-quoted literal keeps its text and the "#{...}" is evaluated. For example,
     * say "hi" #{x} becomes "say \"hi\" #{x}".
     */
    private static String quoteLiteral(final RStringLiteral rStringLiteral) {
      final String content = rStringLiteral.getContent();

      // For the content it\'s \\ "x", unescaping gives it's \ "x", doubling backslashes gives it's
      // \\ "x", and escaping quotes gives it's \\ \"x\".
      final String escapedContent = content.replaceAll("\\\\([\\\\'])", "$1").replace("\\", "\\\\").replace("\"", "\\\"");

      return "\"" + escapedContent + "\"";
    }

    @NotNull
    public String getName() {
      return RBundle.message("inspection.expression.in.string.msg");
    }
  }
}
