package org.jetbrains.plugins.ruby.ruby.inspections.scopes;

import static org.junit.Assert.assertEquals;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiRecursiveElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.inspections.assignmentinconditional.RubyAssignmentExpressionInConditionalInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals.RubyUnusedLocalVariableInspection;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The inspections of scopes, locals and conditions as the launcher registers them, over parsed Ruby text.
 */
public class RubyScopesAndLocalsInspectionsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @Before
  public void start() throws Exception {
    launcher = Launcher.start(folder.getRoot());
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /** "text@offset: message" of each problem the registered inspection of this class reports in the Ruby text. */
  private String inspect(Class<? extends LocalInspectionTool> inspectionClass, String text) {
    LocalInspectionTool tool = null;
    for (Object each : launcher.getApplication().getExtensions("com.intellij.localInspection")) {
      if (inspectionClass.isInstance(each)) tool = (LocalInspectionTool)each;
    }
    final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
    final ProblemsHolder holder = new ProblemsHolder(file, true);
    final PsiElementVisitor visitor = tool.buildVisitor(holder, true);
    file.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        element.accept(visitor);
        super.visitElement(element);
      }
    });
    final List<String> result = new ArrayList<String>();
    for (ProblemDescriptor problem : holder.getResults()) {
      result.add(problem.getPsiElement().getText() + "@" + problem.getPsiElement().getTextOffset() + ": " + problem.getDescriptionTemplate());
    }
    return result.toString();
  }

  @Test
  public void localNeverReadInMethod() {
    assertEquals("[x@10: Local variable 'x' is never used]",
                 inspect(RubyUnusedLocalVariableInspection.class, "def foo\n  x = 1\n  y = 2\n  y\nend\n"));
  }

  @Test
  public void blockParameterShadowsMethodParameter() {
    assertEquals("[a@25: Parameter 'a' shadows a variable of an outer scope]",
                 inspect(RubyScopesInspection.class, "def foo(a)\n  [1].each { |a| p a }\nend\n"));
  }

  @Test
  public void outerVariableReadAfterShadowingBlockIsAssigned() {
    assertEquals("[x@18: Parameter 'x' shadows a variable of an outer scope, x@39: Parameter 'x' shadows a variable of an outer scope]",
                 inspect(RubyScopesInspection.class, "x = 1\n[1].each { |x| p x }\n[2].each { |x| }\np x\n"));
  }

  @Test
  public void assignmentInCondition() {
    assertEquals("[a = 1@3: Assignment in a condition: did you mean ==?]",
                 inspect(RubyAssignmentExpressionInConditionalInspection.class, "if a = 1\nend\nb = 2\nif (c = 3)\nend\n"));
  }
}
