/*
 * Decides whether a file may be run as a plain script. A Ruby file that passes the test-unit
 * file-name check and holds test-case-like classes or top-level minitest example groups is
 * refused; any other file is accepted.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class RTestUnitRunnableScriptFilter implements RunnableScriptFilter {
  @Override
  public boolean isRunnableScript(final PsiFile element, @NotNull final Module module) {
    if (element instanceof RFile) {
      if (TestUnitUtil.isFileWithValidTestUnitFileName(element.getContainingFile().getVirtualFile())) {
        if (RTestUnitUtil.containsTestCaseLikeClasses((RFile)element)) {
          return false;
        }
        else if (RTestUnitUtil.containsToplevelMinitestExampleGroups((RFile)element)) {
          return false;
        }
        else {
          return true;
        }
      }
    }
    // Non-Ruby files and Ruby files whose names fail the test-unit check reach here and count as
    // runnable.
    return true;
  }
}
