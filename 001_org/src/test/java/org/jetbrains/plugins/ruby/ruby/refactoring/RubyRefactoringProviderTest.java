package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersRefactoringHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyExtractMethodHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractModule.RubyExtractModuleHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The refactorings the registered Ruby refactoring support hands out, run on a selection in parsed text.
 */
public class RubyRefactoringProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private PsiFile file;
  private Editor editor;

  @Before
  public void start() throws Exception {
    launcher = Launcher.start(folder.getRoot());
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /** Opens the text in an editor with the selected part selected. */
  private Document open(String text, String selected) {
    file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
    final Document document = ((SingleRootFileViewProvider)file.getViewProvider()).getDocument();
    editor = EditorFactory.getInstance().createEditor(document, launcher.getProject());
    final int start = text.indexOf(selected);
    editor.getSelectionModel().setSelection(start, start + selected.length());
    return document;
  }

  private RubyRefactoringProvider provider() {
    return (RubyRefactoringProvider)launcher.getApplication().getExtensions("com.intellij.lang.refactoringSupport").get(0);
  }

  @Test
  public void extractMethodMovesTheStatementsIntoANewMethod() {
    final Document document = open("class A\n  def bar(a)\n    puts a\n    puts a + 1\n  end\nend\n", "puts a\n    puts a + 1");
    assertTrue(provider().getExtractMethodHandler() instanceof RubyExtractMethodHandler);
    RubyExtractMethodHandler.extractMethod(launcher.getProject(), editor, file, "foo");
    assertEquals("class A\n  def bar(a)\n    foo(a)\n  end\ndef foo(a_test)\nputs a_test\n    puts a_test + 1\nend\nend\n", document.getText());
  }

  @Test
  public void extractMethodRefusesAHalfExpression() {
    final String text = "def bar(a)\n  puts a + 1\nend\n";
    final Document document = open(text, "a + ");
    RubyExtractMethodHandler.extractMethod(launcher.getProject(), editor, file, "half");
    assertEquals(text, document.getText());
  }

  @Test
  public void introduceVariableAssignsTheExpressionBeforeItsStatement() {
    final Document document = open("def bar(a)\n  puts a * 2 + 1\nend\n", "a * 2");
    assertTrue(((RubyIntroduceHandlerBase)provider().getIntroduceVariableHandler()).introduce(launcher.getProject(), editor, file, "twice"));
    assertEquals("def bar(a)\n  twice = a * 2\n  puts twice + 1\nend\n", document.getText());
  }

  @Test
  public void pullUpMovesTheMethodToTheSuperclass() {
    final Document document = open("class A\nend\nclass B < A\n  def foo\n    1\n  end\nend\n", "1");
    assertTrue(((RubyMembersRefactoringHandlerBase)provider().getPullUpHandler()).run(launcher.getProject(), editor, file));
    assertEquals("class A\ndef foo\n    1\n  end\n\nend\nclass B < A\n  \nend\n", document.getText());
  }

  @Test
  public void extractModuleMovesTheMethodAndIncludesTheModule() {
    final Document document = open("class B\n  def foo\n    1\n  end\nend\n", "1");
    assertTrue(((RubyExtractModuleHandler)provider().getExtractModuleHandler()).extract(launcher.getProject(), editor, file, "M"));
    assertEquals("module M\ndef foo\n    1\n  end\n\nend\n\nclass B\n  \ninclude M\n\nend\n", document.getText());
  }
}
