/*
 * Checks how many lines of a Ruby file the coverage annotator counts when the file has no
 * coverage, and that a missing file gives null.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.BaseCoverageAnnotator;
import com.intellij.idea.Launcher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RubyCoverageAnnotatorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void uncoveredFileCountsOnlyCodeLines() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    RubyCoverageAnnotator annotator = RubyCoverageAnnotator.getInstance(launcher.getProject());
    File file = folder.newFile("a.rb");
    Files.writeString(file.toPath(), "# comment\nclass A\n\n=begin\ndoc\n=end\n  def a; end # x\nend\n__END__\ndata\n");
    BaseCoverageAnnotator.FileCoverageInfo info = annotator.fillInfoForUncoveredFile(file);
    // Of the ten lines only "class A", the def line and the closing end count; the comment, blank
    // line, =begin block and everything after __END__ are left out.
    assertEquals(3, info.totalLineCount);
    assertNull(annotator.fillInfoForUncoveredFile(new File(folder.getRoot(), "missing.rb")));
    launcher.getApplication().dispose();
  }
}
