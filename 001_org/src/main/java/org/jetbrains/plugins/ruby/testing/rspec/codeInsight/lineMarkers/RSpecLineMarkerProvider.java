/*
 * Draws editor separator lines above RSpec blocks. getLineMarkerInfo drops everything when the
 * IDE's method-separator option is off or the element is not Ruby PSI. Otherwise it hands the
 * element and this provider to RubyLineMarkerProvider.getLineSeparator. Through the
 * RubyLineSeparatorProvider role, isSeparatorAllowed limits separators to RSpec block calls.
 * collectSlowLineMarkers adds nothing.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight.lineMarkers;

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
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecLineMarkerProvider implements LineMarkerProvider, RubyLineSeparatorProvider {

  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
    // The global setting is checked first, so turning separators off skips the RSpec checks below.
    if (!DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS) {
      return null;
    }
    if (!(element instanceof RPsiElement)) {
      return null;
    }
    // Passing this provider gives the shared helper access to the isSeparatorAllowed rule.
    return RubyLineMarkerProvider.getLineSeparator(this, element);
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result) {
  }

  @Override
  public boolean isSeparatorAllowed(PsiElement element) {
    if (!(element instanceof RBlockCall)) {
      return false;
    }
    RBlockCall call = (RBlockCall) element;
    // An example, a disabled example, a before/after hook or an example group qualifies. Every
    // other block call gets no separator.
    return RSpecUtil.isExampleCall(call) ||
           RSpecUtil.isDisabledExampleCall(call) ||
           RSpecUtil.isExampleBeforeAfterCall(call) ||
           RSpecUtil.isExampleGroupCall(call);
  }

}
