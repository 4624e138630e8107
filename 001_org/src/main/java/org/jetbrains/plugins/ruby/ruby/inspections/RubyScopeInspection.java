/*
 * Shares the setup of warning-level Ruby inspections that build their visitor from a factory given
 * at construction; the subclass passes its short name, the bundle key of its display name and the
 * factory. Both buildVisitor methods end in the session form. That form prepares the session's set
 * of failed scopes before the factory builds the visitor, so the visitor finds that set in its
 * session.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;

import java.util.function.BiFunction;

/**
 * Base of the warning-level inspections whose visitor analyses local scopes: the visitor gets the session, in which
 * it reports scopes too complex to analyse once.
 */
public abstract class RubyScopeInspection extends RubyInspection {
  private final String shortName;
  private final String nameKey;
  /**
   * Gets the run's holder and session; the inspection's on-the-fly flag is not passed to it.
   */
  private final BiFunction<ProblemsHolder, LocalInspectionToolSession, PsiElementVisitor> visitorFactory;

  protected RubyScopeInspection(@NotNull final String shortName, @NotNull final String nameKey,
                                @NotNull final BiFunction<ProblemsHolder, LocalInspectionToolSession, PsiElementVisitor> visitorFactory) {
    this.shortName = shortName;
    this.nameKey = nameKey;
    this.visitorFactory = visitorFactory;
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message(nameKey);
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // Without a session from the caller, one spanning the whole file is made, from offset 0 to its
    // text length, so that the visitor still gets its set of failed scopes.
    final PsiFile file = holder.getFile();
    return buildVisitor(holder, isOnTheFly, new LocalInspectionToolSession(file, 0, file.getTextLength()));
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly,
                                        @NotNull final LocalInspectionToolSession session) {
    // The visitor reports scopes too complex to analyse once per session, in this set.
    ScopeUtil.createFailedDfaScopesSet(session);
    return visitorFactory.apply(holder, session);
  }
}
