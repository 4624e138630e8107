package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.suppress.RubySuppressionUtil;

/**
 * Base of the Ruby inspections: they share the Ruby group and are on unless a tool says otherwise. A
 * "# noinspection" comment before a statement, class or module suppresses them there.
 */
public abstract class RubyInspection extends LocalInspectionTool {
  @Nls
  @NotNull
  @Override
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.ruby.name");
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  public boolean isSuppressedFor(final PsiElement element) {
    return RubySuppressionUtil.isSuppressedFor(element, getShortName());
  }

  @Override
  public IntentionAction[] getSuppressActions(final PsiElement element) {
    return RubySuppressionUtil.getSuppressActions(getShortName());
  }
}
