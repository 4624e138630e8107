/*
 * Parses one small method and checks how UsageAnalyzer classifies each usage of a local. A plain
 * assignment and a compound assignment are writes that carry their right-hand value, while a bare
 * read is not a write. start reparses TEXT for every test, and usage maps a marker string to the
 * element under its first character.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How each usage of a name in parsed Ruby text touches what it names.
 */
public class UsageAnalyzerTest {
  private static final String TEXT = "def run(x)\n  a = 1\n  a += x\n  puts x\nend\n";
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private PsiFile file;

  @Before
  public void start() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, TEXT);
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  private RPsiElement usage(String marker) {
    // indexOf finds the first occurrence of the marker, and the parent of the leaf token there is
    // the usage. For example, "a = 1" sits at offset 13, after the 11 characters of "def run(x)\n"
    // and two spaces.
    return (RPsiElement) file.findElementAt(TEXT.indexOf(marker)).getParent();
  }

  @Test
  public void assignmentsAreWritesWithTheirValues() {
    // a is a local assigned in the body, not one of run's parameters.
    assertFalse(UsageAnalyzer.isParameter(usage("a = 1")));
    assertEquals("1", ((AssignAccess) UsageAnalyzer.createUsageAccess(usage("a = 1"))).getValue().getText());
    // For a += x, the value is the right operand x, not the whole expression.
    assertEquals("x", ((SelfAssignAccess) UsageAnalyzer.createUsageAccess(usage("a += x"))).getValue().getText());
    // The first "x\n" is the x to the right of a += x, a read of the parameter, so its access must
    // not be a write.
    assertFalse(UsageAnalyzer.createUsageAccess(usage("x\n")) instanceof WriteAccess);
  }
}
