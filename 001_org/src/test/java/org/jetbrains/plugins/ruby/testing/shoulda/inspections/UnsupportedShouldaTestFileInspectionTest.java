/*
 * Checks that the registered UnsupportedShouldaTestFileInspection builds an
 * UnsupportedShouldaTestFileVisitor for a Ruby file. It finds the inspection among all local
 * inspection extensions, then asks it for a visitor on a one-line script.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

public class UnsupportedShouldaTestFileInspectionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void registeredInspectionVisitsWithTheShouldaFileVisitor() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      LocalInspectionTool tool = null;
      // Scans every registered local inspection; the tool stays null if this one is not
      // registered.
      for (Object each : launcher.getApplication().getExtensions("com.intellij.localInspection")) {
        if (each instanceof UnsupportedShouldaTestFileInspection) tool = (LocalInspectionTool)each;
      }
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("calc.rb", RubyLanguage.INSTANCE, "x = 1\n");
      // The `true` argument marks the visit as on-the-fly.
      assertTrue(tool.buildVisitor(new ProblemsHolder(file, true), true) instanceof UnsupportedShouldaTestFileVisitor);
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
