/*
 * Reports private instance access for code inside an ActiveSupport-style test block within a
 * Test::Unit test case class. Every other element gets null. getAccessContext applies cheap
 * structural checks first (covering Ruby element, enclosing class, closure block) before the file
 * and ancestry checks.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class TestUnitSymbolProvider extends RubySymbolProviderBase {
  @Override
  public Context getAccessContext(@NotNull PsiElement element) {
    final RPsiElement coveringPsiElement = RubyPsiUtil.getInstance().getCoveringRPsiElement(element);
    if (coveringPsiElement == null) {
      return null;
    }

    // The class is looked up from the covering Ruby element here only as an early exit; the class
    // used for the ancestry check is found again from the original element below.
    RClass containingClass = RubyPsiUtil.getInstance().getContainingRClass(coveringPsiElement);
    if (containingClass == null) {
      return null;
    }

    if (!TestUnitUtil.isInActiveSupportTestClosureBlock(element)) {
      return null;
    }

    // Checks the file holding the covering Ruby element, so an element without its own file
    // position is judged by that ancestor's file.
    final VirtualFile virtualFile = coveringPsiElement.getContainingFile().getVirtualFile();
    if (!TestUnitUtil.isTestUnitFile(coveringPsiElement.getProject(), virtualFile)) {
      return null;
    }

    RClass unitTestClass = RubyPsiUtil.getInstance().getContainingRClass(element);
    // Only when the element's class descends from a unit test case does the block body get private
    // instance access, as if written inside a method of that class.
    if (unitTestClass == null || !RTestUnitUtil.isUnitTestCaseDescendant(unitTestClass)) {
      return null;
    }

    return Context.INSTANCE_PRIVATE;
  }
}
