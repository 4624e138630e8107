/*
 * Supplies method separator lines for Ruby code, covering Shoulda example, example group and
 * context/before/after block calls as well as any RContainer. getLineMarkerInfo acts only when the
 * editor's method-separator setting is on. It hands valid Ruby elements to
 * RubyLineMarkerProvider.getLineSeparator, passing itself so that isSeparatorAllowed decides which
 * elements qualify.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineSeparatorProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;

public class ShouldaLineMarkerProvider implements LineMarkerProvider, RubyLineSeparatorProvider {
  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
    if (!DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS) {
      return null;
    }
    return element instanceof RPsiElement && element.isValid() ?
           RubyLineMarkerProvider.getLineSeparator(this, element) :
           null;
  }

  /**
   * Separators come only from the fast pass, so the slow pass adds nothing.
   */
  @Override
  public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result) {
  }

  @Override
  public boolean isSeparatorAllowed(PsiElement e) {
    // An RBlockCall is judged only by this branch, even if it is also an RContainer, so it gets a
    // separator only when ShouldaUtil classifies it as one of the three Shoulda call kinds.
    if (e instanceof RBlockCall) {
      RBlockCall blockCall = (RBlockCall) e;
      return ShouldaUtil.isExampleCall(blockCall) ||
             ShouldaUtil.isExampleGroupCall(blockCall) ||
             ShouldaUtil.isContextBeforeAfterCall(blockCall);
    } else if (e instanceof RContainer) return true;
    return false;
  }
}
