/*
 * Invokes the suppress actions of an inspection problem through an editor opened on the inspected
 * file's document. It checks the comment each action inserts and that later inspections stop
 * reporting. The first test applies the statement action and then the class-or-module action, each
 * at its own caret offset. The second test checks a comment inserted above the first line on a
 * fresh parse.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import static org.junit.Assert.assertEquals;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.jetbrains.plugins.ruby.ruby.inspections.classvariables.RubyClassVariableUsageInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.naming.RubyLocalVariableNamingConventionInspection;
import org.junit.Test;

public class RubySuppressionTest extends InspectionTestBase {
  @Test
  public void commentsOfTheSuppressActionsStopReports() {
    final Project project = launcher.getProject();
    final List<ProblemDescriptor> problems = inspect(RubyClassVariableUsageInspection.class,
                                                     "class A\n  def m\n    @@n = 1\n    @@n\n  end\nend\n");
    final IntentionAction[] actions = tool(RubyClassVariableUsageInspection.class).getSuppressActions(problems.get(0).getPsiElement());
    assertEquals("Suppress for the statement", actions[0].getText());
    assertEquals("Suppress all inspections for the class or module", actions[1].getText());
    // The actions need an editor, so one is opened on the file's own document, and their edits
    // show in file.getText().
    final Editor editor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(project).getDocument(file), project);

    editor.getCaretModel().moveToOffset(problems.get(0).getPsiElement().getTextOffset());
    actions[0].invoke(project, editor, file);
    assertEquals("class A\n  def m\n    # noinspection RubyClassVariableUsageInspection\n    @@n = 1\n    @@n\n  end\nend\n", file.getText());
    // The inserted line moves the read of @@n to offset 84 (8 + 8 + 52 + 12), and that read is
    // still reported.
    assertEquals("[@@n@84]", texts(inspect(RubyClassVariableUsageInspection.class, file)));

    // The caret on the remaining read lies inside class A, and the second action puts its comment
    // above the class.
    editor.getCaretModel().moveToOffset(84);
    actions[1].invoke(project, editor, file);
    assertEquals("# noinspection ALL\nclass A\n", file.getText().substring(0, 27));
    assertEquals("[]", texts(inspect(RubyClassVariableUsageInspection.class, file)));
    // Checks the suppression on a fresh parse of the text as well as on the edited file.
    assertEquals("[]", texts(inspect(RubyClassVariableUsageInspection.class, file.getText())));
  }

  @Test
  public void aCommentOnTheFirstLineSuppressesOnlyTheStatementUnderItOnceReparsed() {
    final Project project = launcher.getProject();
    final List<ProblemDescriptor> problems = inspect(RubyLocalVariableNamingConventionInspection.class, "badName = 1\notherName = 2\n");
    final Editor editor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(project).getDocument(file), project);
    tool(RubyLocalVariableNamingConventionInspection.class).getSuppressActions(problems.get(0).getPsiElement())[0].invoke(project, editor, file);
    // Only the reparsed text is inspected, and otherName on the next line is still reported.
    assertEquals("[otherName@61]", texts(inspect(RubyLocalVariableNamingConventionInspection.class, file.getText())));
  }
}
