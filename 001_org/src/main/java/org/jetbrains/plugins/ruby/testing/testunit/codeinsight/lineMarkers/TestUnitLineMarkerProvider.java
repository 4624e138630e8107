/*
 * Supplies Ruby method separators for Test::Unit code: when the editor's method-separator setting
 * is on, each Ruby PSI element goes to the shared Ruby separator helper together with this
 * provider, and isSeparatorAllowed admits methods and test closure calls.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight.lineMarkers;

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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class TestUnitLineMarkerProvider implements LineMarkerProvider, RubyLineSeparatorProvider {
  public LineMarkerInfo getLineMarkerInfo(@NotNull final PsiElement element) {
    // Checked first, so nothing is computed while method separators are switched off.
    if (!DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS) {
      return null;
    }

    if (element instanceof RPsiElement) {
      return RubyLineMarkerProvider.getLineSeparator(this, element);
    }

    return null;
  }

  /**
   * Plain method definitions always qualify. A block call qualifies only when TestUnitUtil
   * recognises it as a test closure call, and every other element is refused.
   */
  public boolean isSeparatorAllowed(PsiElement element) {
    if (element instanceof RMethod) {
      return true;
    }

    if (element instanceof RBlockCall) {
      return TestUnitUtil.isTestClosureCall((RBlockCall) element);
    }

    return false;
  }

  public void collectSlowLineMarkers(@NotNull final List<PsiElement> elements, @NotNull final Collection<LineMarkerInfo> result) {}
}
