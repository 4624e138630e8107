/*
 * Checks that MinitestGemInspection flags only an old minitest requirement in a Gemfile and offers
 * two fixes for it.
 */
package org.jetbrains.plugins.ruby.testing.testunit;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.SingleRootFileViewProvider;

import java.io.File;
import java.util.List;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MinitestGemInspectionTest extends InspectionTestBase {
  @Test
  public void oldMinitestWithoutReportersIsReported() throws Exception {
    // The first line asks for minitest 4.x, the second for 5.1 or later; the rake line has nothing
    // to do with minitest.
    final String text = "gem 'minitest', '~> 4.7'\ngem 'minitest', '>= 5.1'\ngem 'rake'\n";
    RubyTestHelper.write(folder.getRoot(), "Gemfile", text);
    // The file is parsed through its on-disk "Gemfile" virtual file, so the PSI carries that file
    // name.
    final List<ProblemDescriptor> problems = inspect(MinitestGemInspection.class, new SingleRootFileViewProvider(
      launcher.getProject(), LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "Gemfile")), RubyLanguage.INSTANCE, text)
      .getPsi(RubyLanguage.INSTANCE));
    assertEquals(1, problems.size());
    // Offset 0 is the start of the first, `~> 4.7`, line.
    assertEquals(0, problems.get(0).getPsiElement().getTextOffset());
    assertEquals(2, problems.get(0).getFixes().length);
  }
}
