/*
 * Reports double-quoted Ruby string literals that could be written with single quotes, and offers
 * a fix that rewrites them. buildVisitor hands the file to a visitor that checks every
 * double-quoted literal and attaches the fix to each problem it reports. The fix later swaps the
 * literal's PSI element for one parsed from new single-quoted text. One public flag, shown as a
 * checkbox in the options panel, decides whether literals that contain a single quote are still
 * reported.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.strings;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;

public class RubyQuotedStringsInspection extends RubyInspection {
  private static final String SHORT_NAME = "RubyQuotedStringsInspection";
  /**
   * The visitor reads this on every check; when it is true, literals that contain a single quote
   * are skipped. The options panel binds to the field through the name string in
   * createOptionsPanel, so renaming the field means changing that string too.
   */
  public boolean m_ignoreSingleQuote = true;

  @Nullable
  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel(RBundle.message("inspection.quoted.string.label"), this, "m_ignoreSingleQuote");
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.quoted.string");
  }

  @Override
  @org.jetbrains.annotations.NonNls
  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WEAK_WARNING;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new DoubleQuotedStringVisitor(holder);
  }

  private class DoubleQuotedStringVisitor extends RubyInspectionVisitor {

    public DoubleQuotedStringVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRDStringLiteral(@NotNull RStringLiteral rDStringLiteral) {
      String content = rDStringLiteral.getContent();
      // A literal is kept as is when single quotes would change its meaning or its text. For
      // example, "#{x}" has a substitution, and "a\nb" has an escape that single quotes would not
      // interpret. "it's" is skipped while the flag is true; with the flag false it is reported,
      // and the fix turns it into 'it\'s'.
      if (rDStringLiteral.hasExpressionSubstitutions() ||
          content == null ||
          content.contains("\\") ||
          (m_ignoreSingleQuote && content.contains("'"))) {
        return;
      }
      registerProblem(rDStringLiteral, RBundle.message("inspection.quoted.string.msg"), new DoubleQuotedStringFix());
    }
  }

  private static class DoubleQuotedStringFix extends RubyFix {

    @NotNull
    public String getName() {
      return RBundle.message("inspection.quoted.string.fix");
    }

    @Override
    protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
      PsiElement psiElement = descriptor.getPsiElement();
      // Only the implementation class exposes the opening and closing delimiters used below, so
      // any other element is left unchanged.
      if (psiElement == null || !(psiElement instanceof RDStringLiteralImpl)) {
        return;
      }
      RDStringLiteralImpl rDStringLiteral = (RDStringLiteralImpl)psiElement;
      PsiElement stringBeginning = rDStringLiteral.getStringBeginning();
      PsiElement stringEnding = rDStringLiteral.getStringEnding();
      // A missing delimiter, as in an unterminated literal, stops the fix before any replacement
      // text is built.
      if (stringBeginning == null || stringEnding == null) {
        return;
      }
      // The content is copied between single quotes with any single quote escaped; for example "abc" becomes 'abc'.
      PsiElement newString = RubyElementFactory.createElementFromText(rDStringLiteral, "'" +
                                                                                       rDStringLiteral.getContent().replace("'", "\\'") +
                                                                                       "'");
      rDStringLiteral.replace(newString);
    }
  }
}
