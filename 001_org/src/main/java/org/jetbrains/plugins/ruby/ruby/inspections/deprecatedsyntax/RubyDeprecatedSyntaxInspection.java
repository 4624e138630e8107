/*
 * Flags Ruby syntax this inspection treats as deprecated and offers quick fixes for some of it.
 * The visitor checks three cases: instance, class, global variables or constants used directly as
 * block parameters under Ruby 1.8; a colon right after the condition of an if statement or a when
 * clause under Ruby 1.8; and, in modules whose SDK is JRuby, identifiers whose text is a key of
 * the static replacements map. Each finding is highlighted as deprecated. The colon fix splices
 * tokens from a parsed template statement in place of the colon, and the identifier fix swaps in
 * the mapped name; both re-read the flagged element from the problem descriptor when applied.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.deprecatedsyntax;

import com.intellij.codeInspection.HintAction;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.HashMap;

import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class RubyDeprecatedSyntaxInspection extends RubyInspection {
  /**
   * Maps deprecated identifier text to the name the fix inserts. The visitor and
   * ConvertToRecommendedSymbolFix both read it, so one entry enables both the warning and its fix,
   * for example include_class becomes java_import.
   */
  static private final Map<String, String> replacements = new HashMap<String, String>();
  static {
    replacements.put("include_class", "java_import");
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.deprecated.syntax");
  }

  @Override
  @NotNull
  public String getShortName() {
    return "RubyDeprecatedSyntaxInspection";
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return (PsiElementVisitor) new RubyDeprecatedSyntaxVisitor(holder);
  }

  /**
   * Compares for exactly RUBY18, so any other language level turns off the block-variable and
   * colon checks.
   */
  private static boolean isRuby18(@NotNull final RPsiElement element) {
    return RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(element) == LanguageLevel.RUBY18;
  }

  private static class RubyDeprecatedSyntaxVisitor extends RubyInspectionVisitor {
    public RubyDeprecatedSyntaxVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRInstanceVariable(@NotNull RInstanceVariable rInstanceVariable) {
      checkProblematicVariable(rInstanceVariable);
      super.visitRInstanceVariable(rInstanceVariable);
    }

    @Override
    public void visitRConstant(@NotNull RConstant rConstant) {
      checkProblematicVariable(rConstant);
      super.visitRConstant(rConstant);
    }

    @Override
    public void visitRGlobalVariable(@NotNull RGlobalVariable rGlobalVariable) {
      checkProblematicVariable(rGlobalVariable);
      super.visitRGlobalVariable(rGlobalVariable);
    }

    @Override
    public void visitRClassVariable(@NotNull RClassVariable rClassVariable) {
      checkProblematicVariable(rClassVariable);
      super.visitRClassVariable(rClassVariable);
    }

    private void checkProblematicVariable(@NotNull final RPsiElement rVariable) {
      if (!(rVariable.getParent() instanceof RBlockVariables)) return;

      if (!isRuby18(rVariable)) return;

      registerProblem(rVariable,
                      RBundle.message("inspection.deprecated.syntax",
                                      RBundle.message("inspection.deprecated.syntax.ruby19")),
                      ProblemHighlightType.LIKE_DEPRECATED,
                      (HintAction) null);
    }

    @Override
    public void visitRIfStatement(final RIfStatement ifS) {
      final PsiElement condition = ifS.getCondition();
      if (condition == null) return;
      // The colon has to be the immediate next sibling of the condition; a sibling with any other
      // text ends the check without a report.
      final PsiElement nextSibling = condition.getNextSibling();

      if (!isRuby18(ifS)) return;
      if (ifS.getCondition() == null || nextSibling == null) return;
      if (!":".equals(nextSibling.getText())) return;

      // The problem is anchored on the colon itself, so the fix receives the colon as the
      // descriptor's element.
      registerProblem(nextSibling,
                      RBundle.message("inspection.deprecated.syntax",
                                      RBundle.message("inspection.deprecated.syntax.ruby19")),
                      ProblemHighlightType.LIKE_DEPRECATED,
                      new Ruby19DeprecatedIfSyntaxFix());
    }

    @Override
    public void visitRWhenCase(final RWhenCase rwc) {
      final PsiElement condition = rwc.getCaseExpression();
      if (condition == null) return;
      final PsiElement nextSibling = condition.getNextSibling();

      if (!isRuby18(rwc)) return;
      if (rwc.getCaseExpression() == null || nextSibling == null) return;
      if (!":".equals(nextSibling.getText())) return;


      // When clauses reuse the if fix; the fix tells the two cases apart by what precedes the
      // colon.
      registerProblem(nextSibling,
                      RBundle.message("inspection.deprecated.syntax",
                                      RBundle.message("inspection.deprecated.syntax.ruby19")),
                      ProblemHighlightType.LIKE_DEPRECATED,
                      new Ruby19DeprecatedIfSyntaxFix());
    }

    @Override
    public void visitRIdentifier(RIdentifier identifier) {
      // The SDK is resolved from the identifier's module, and only JRuby SDKs go on to the name
      // lookup.
      final Module module = ModuleUtilCore.findModuleForPsiElement(identifier);
      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      if (!JRubySdkUtil.isJRubySDK(sdk)) return;

      final String name = identifier.getText();
      final String newSymbol = replacements.get(name);

      // Unlike the other registrations, the message argument here is a single space rather than
      // the Ruby 1.9 text.
      if (newSymbol != null)
        registerProblem(identifier, RBundle.message("inspection.deprecated.syntax", " "),
                        ProblemHighlightType.LIKE_DEPRECATED, new ConvertToRecommendedSymbolFix(newSymbol));
    }
  }

  private static class Ruby19DeprecatedIfSyntaxFix extends RubyFix {
    @Override
    protected void doFix(final Project project, final ProblemDescriptor descriptor) throws IncorrectOperationException {
      final PsiElement problem = descriptor.getPsiElement();

      // If the colon follows an RCondition, the enclosing RIfStatement is edited; otherwise the
      // enclosing RWhenCase is used.
      RubySuppressionHolder statement = problem.getPrevSibling() instanceof RCondition ?
                                        PsiTreeUtil.getParentOfType(problem, RIfStatement.class) :
                                        PsiTreeUtil.getParentOfType(problem, RWhenCase.class);

      if (statement == null) return;

      // A complete if statement is parsed only so that existing PSI nodes can be taken from it;
      // none of its other content reaches the edited code.
      final PsiElement statementWithCorrectSyntax =
        RubyElementFactory.createElementFromText(problem, "if a then\n  b\nend\n");

      // Takes the element two siblings past the template's condition, which replaces the colon.
      final PsiElement expression = ((RIfStatement)statementWithCorrectSyntax).getCondition().getNextSibling().getNextSibling() ;
      // The sibling after the template's first child is the node inserted ahead of the colon.
      final PsiElement bodyStatement = statementWithCorrectSyntax.getChildren()[0].getNextSibling();
      // If the template does not yield both nodes, the statement is left unchanged.
      if (expression == null || bodyStatement == null) return;

      // Inserting before the colon must come first, because the colon node is the anchor for
      // addChild and the following replace removes it from the tree.
      CodeEditUtil.addChild(statement.getNode(), bodyStatement.getNode(), problem.getNode());
      CodeEditUtil.replaceChild(statement.getNode(), problem.getNode(), expression.getNode());
      // Reformatting afterwards normalises the spacing around the spliced nodes.
      CodeEditUtil.markToReformat(statement.getNode(), true);
    }

    @NotNull
    public String getName() {
      return RBundle.message("inspection.deprecated.syntax.fix1");
    }
  }

  private static class ConvertToRecommendedSymbolFix extends RubyFix {
    private final String recommendedSymbol;

    public ConvertToRecommendedSymbolFix(String recommendedSymbol) {
      this.recommendedSymbol = recommendedSymbol;
    }

    @Override
    protected void doFix(final Project project, final ProblemDescriptor descriptor) throws IncorrectOperationException {
      PsiElement element = descriptor.getPsiElement();
      if (!(element instanceof RIdentifier)) return;

      final RIdentifier identifier = (RIdentifier)element;
      // The replacement is looked up again from the identifier's current text rather than taken
      // from the field, so text that no longer maps to an entry is left untouched.
      final String recommendedSymbol = replacements.get(identifier.getText());

      if (recommendedSymbol != null) {
        final PsiElement newIdentifier = RubyElementFactory.createElementFromText(identifier, recommendedSymbol);
        identifier.replace(newIdentifier);
      }
    }

    @NotNull
    public String getName() {
      // The fix label shows the target name, for example java_import for include_class.
      return RBundle.message("inspection.deprecated.syntax.fix2", recommendedSymbol);
    }
  }
}
