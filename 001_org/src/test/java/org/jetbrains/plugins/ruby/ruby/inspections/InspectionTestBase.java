package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiRecursiveElementVisitor;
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

  protected List<ProblemDescriptor> inspect(Class<? extends LocalInspectionTool> inspectionClass, String text) {
    return inspect(inspectionClass, PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text));
  }

  protected List<ProblemDescriptor> inspect(Class<? extends LocalInspectionTool> inspectionClass, PsiFile file) {
    LocalInspectionTool tool = null;
    for (Object each : launcher.getApplication().getExtensions("com.intellij.localInspection")) {
      if (inspectionClass.isInstance(each)) tool = (LocalInspectionTool)each;
    }
    this.file = file;
    final ProblemsHolder holder = new ProblemsHolder(file, true);
    final PsiElementVisitor visitor = tool.buildVisitor(holder, true);
    file.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        element.accept(visitor);
        super.visitElement(element);
      }
    });
    return holder.getResults();
  }

  protected String reported(Class<? extends LocalInspectionTool> inspectionClass, String text) {
    return texts(inspect(inspectionClass, text));
  }

  protected static String texts(List<ProblemDescriptor> problems) {
    final List<String> result = new ArrayList<String>();
    for (ProblemDescriptor problem : problems) {
      result.add(problem.getPsiElement().getText() + "@" + problem.getPsiElement().getTextOffset());
    }
    return result.toString();
  }
}
