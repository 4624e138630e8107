/*
 * Provides the shared setup for the inspection tests: each test runs with a fresh launcher, which
 * is disposed afterwards, project first. A test passes either Ruby text, which is parsed into an
 * in-memory a.rb, or an existing file. The registered tool of the given class then runs over it
 * through the inspection engine. The file is kept in a field so that fixes can be checked against
 * its text afterwards.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the registered inspection of a class over parsed Ruby text and lists what it reports as "text@offset".
 */
public abstract class InspectionTestBase {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  protected Launcher launcher;
  /**
   * The file last inspected; tests read its text after applying a fix.
   */
  protected PsiFile file;

  @Before
  public void start() throws Exception {
    launcher = Launcher.start(folder.getRoot());
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /**
   * Text is always parsed as a.rb in the Ruby language, so the result is not a file on disk.
   */
  protected List<ProblemDescriptor> inspect(Class<? extends LocalInspectionTool> inspectionClass, String text) {
    return inspect(inspectionClass, PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text));
  }

  protected List<ProblemDescriptor> inspect(Class<? extends LocalInspectionTool> inspectionClass, PsiFile file) {
    // Stored before inspecting, so the field already holds the file when a problem's fix is
    // applied.
    this.file = file;
    return InspectionEngine.inspect(tool(inspectionClass), file, true);
  }

  /**
   * The instance is taken from the registered extensions, so settings changed on it apply to later
   * inspect calls in the same test. The last match wins, and null comes back when nothing matches.
   */
  protected LocalInspectionTool tool(Class<? extends LocalInspectionTool> inspectionClass) {
    LocalInspectionTool tool = null;
    for (Object each : launcher.getApplication().getExtensions("com.intellij.localInspection")) {
      if (inspectionClass.isInstance(each)) tool = (LocalInspectionTool)each;
    }
    return tool;
  }

  protected String reported(Class<? extends LocalInspectionTool> inspectionClass, String text) {
    return texts(inspect(inspectionClass, text));
  }

  protected static String texts(List<ProblemDescriptor> problems) {
    final List<String> result = new ArrayList<String>();
    for (ProblemDescriptor problem : problems) {
      // Each problem becomes element text and its offset, for example "!a@3" for the !a in "if
      // !a".
      result.add(problem.getPsiElement().getText() + "@" + problem.getPsiElement().getTextOffset());
    }
    return result.toString();
  }
}
