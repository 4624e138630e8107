package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.HintAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Visitor of a Ruby inspection: it reports what it finds to the problems holder of the run.
 */
public class RubyInspectionVisitor extends RubyElementVisitor {
  protected ProblemsHolder myHolder;
  private RubyBaseInspection myInspection;
  private boolean myOnTheFly;

  /**
   * For visitors that are handed their holder later, by the inspection that builds them.
   */
  public RubyInspectionVisitor() {
  }

  public RubyInspectionVisitor(@NotNull final ProblemsHolder holder) {
    myHolder = holder;
  }

  public void setProblemsHolder(@NotNull final ProblemsHolder holder) {
    myHolder = holder;
  }

  public ProblemsHolder getProblemsHolder() {
    return myHolder;
  }

  public void registerProblem(@NotNull final PsiElement element, @NotNull final String description, final LocalQuickFix... fixes) {
    myHolder.registerProblem(element, description, fixes);
  }

  public void registerProblem(@NotNull final PsiElement element, @NotNull final String description,
                              @NotNull final ProblemHighlightType highlightType, final LocalQuickFix... fixes) {
    myHolder.registerProblem(element, description, highlightType, fixes);
  }

  /**
   * The problem with its fixes; the hint action is for an editor, which a run of the inspection has not.
   */
  public void registerProblem(@NotNull final PsiElement element, @NotNull final String description,
                              @NotNull final ProblemHighlightType highlightType, @Nullable final HintAction hintAction,
                              final LocalQuickFix... fixes) {
    myHolder.registerProblem(element, description, highlightType, fixes);
  }

  /**
   * For the visitors of a RubyBaseInspection: the register*Error methods report through it.
   */
  public void setInspection(@NotNull final RubyBaseInspection inspection, final boolean onTheFly) {
    myInspection = inspection;
    myOnTheFly = onTheFly;
  }

  /**
   * The method's name is highlighted.
   */
  public void registerMethodError(@NotNull final RMethod method, final Object... args) {
    final RName name = method.getMethodName();
    registerError(name != null ? name : method, args);
  }

  /**
   * The class or module name is highlighted.
   */
  public void registerContainerError(@NotNull final RContainer container, final Object... args) {
    final RName name = PsiTreeUtil.getChildOfType(container, RName.class);
    registerError(name != null ? name : container, args);
  }

  public void registerFieldError(@NotNull final RField field, final Object... args) {
    registerError(field, args);
  }

  public void registerConstantError(@NotNull final RConstant constant, final Object... args) {
    registerError(constant, args);
  }

  public void registerGlobalVariableError(@NotNull final RGlobalVariable variable, final Object... args) {
    registerError(variable, args);
  }

  public void registerVariableError(@NotNull final RIdentifier variable, final Object... args) {
    registerError(variable, args);
  }

  private void registerError(@NotNull final PsiElement place, final Object... args) {
    myInspection.registerError(this, myOnTheFly, place, args);
  }

  /**
   * A problem without fixes; a visitor may override this to report its problems in its own way.
   */
  protected void registerProblem(@NotNull final PsiElement element, @NotNull final String description) {
    myHolder.registerProblem(element, description);
  }
}
