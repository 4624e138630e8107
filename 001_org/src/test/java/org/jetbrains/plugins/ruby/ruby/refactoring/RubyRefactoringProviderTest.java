/*
 * Exercises the refactorings handed out by the first registered refactoringSupport extension, on
 * Ruby text opened in a real editor with a selection. Each test builds a file, either in memory
 * through open or on disk through openFile, and selects a substring. It then runs the handler or
 * its dialog's OK action and compares the resulting document text. The extract tests also read the
 * newly written file back through text. A new Launcher is started before every test and disposed
 * after it, and each open call overwrites the file and editor fields.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.refactoring.RefactoringActionHandler;

import java.io.File;

import javax.swing.JTextField;

import org.jetbrains.plugins.ruby.RubyTestHelper;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersRefactoringHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyExtractMethodHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.pullUp.RubyPullUpDialog;
import org.jetbrains.plugins.ruby.ruby.refactoring.pushDown.RubyPushDownDialog;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The refactorings the registered Ruby refactoring support hands out, run on a selection in parsed text.
 */
public class RubyRefactoringProviderTest {
  /**
   * The launcher takes this folder as its project root, so openFile writes there and text reads
   * from there.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  /**
   * Set by open or openFile and read afterwards by the handler calls and by ok.
   */
  private PsiFile file;
  private Editor editor;

  /**
   * Every test gets its own Launcher, which stop releases after the test.
   */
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
    // The document behind the parsed file, so edits made by the refactorings show up in the
    // returned document.
    final Document document = ((SingleRootFileViewProvider)file.getViewProvider()).getDocument();
    editor = EditorFactory.getInstance().createEditor(document, launcher.getProject());
    // The selection is the first occurrence of selected. The tests choose strings whose first
    // occurrence is the intended one; for example, the first "1" always lies in the method to be
    // moved.
    final int start = text.indexOf(selected);
    editor.getSelectionModel().setSelection(start, start + selected.length());
    return document;
  }

  private RubyRefactoringProvider provider() {
    // The first refactoringSupport extension; the cast relies on it being the Ruby provider.
    return (RubyRefactoringProvider)launcher.getApplication().getExtensions("com.intellij.lang.refactoringSupport").get(0);
  }

  @Test
  public void extractMethodMovesTheStatementsIntoANewMethod() {
    // The selection spans both statements of bar, from the first puts to the end of a + 1.
    final Document document = open("class A\n  def bar(a)\n    puts a\n    puts a + 1\n  end\nend\n", "puts a\n    puts a + 1");
    assertTrue(provider().getExtractMethodHandler() instanceof RubyExtractMethodHandler);
    RubyExtractMethodHandler.extractMethod(launcher.getProject(), editor, file, "foo");
    // The expected text places the new method after bar inside A, without indentation. The local a
    // is passed in and renamed a_test in the new body, and the call foo(a) is left in bar.
    assertEquals("class A\n  def bar(a)\n    foo(a)\n  end\ndef foo(a_test)\nputs a_test\n    puts a_test + 1\nend\nend\n", document.getText());
  }

  @Test
  public void extractMethodReplacesTheSameExpressionElsewhere() {
    // a + 1 occurs twice. Both occurrences must be replaced, with the second keeping its
    // parentheses, and the new method must be inserted before bar.
    final Document document = open("def bar(a)\n  puts a + 1\n  puts((a + 1) * 2)\nend\n", "a + 1");
    RubyExtractMethodHandler.extractMethod(launcher.getProject(), editor, file, "inc");
    assertEquals("def inc(a_test)\na_test + 1\nend\ndef bar(a)\n  puts inc(a)\n  puts((inc(a)) * 2)\nend\n", document.getText());
  }

  @Test
  public void extractMethodRefusesAHalfExpression() {
    final String text = "def bar(a)\n  puts a + 1\nend\n";
    // "a + " is not a whole expression, so the expected result is the unchanged text.
    final Document document = open(text, "a + ");
    RubyExtractMethodHandler.extractMethod(launcher.getProject(), editor, file, "half");
    assertEquals(text, document.getText());
  }

  @Test
  public void introduceVariableAssignsTheExpressionBeforeItsStatement() {
    final Document document = open("def bar(a)\n  puts a * 2 + 1\nend\n", "a * 2");
    // introduce returns whether it changed the code. Here it must return true, with the assignment
    // on its own line before puts and the expression replaced by twice.
    assertTrue(((RubyIntroduceHandlerBase)provider().getIntroduceVariableHandler()).introduce(launcher.getProject(), editor, file, "twice"));
    assertEquals("def bar(a)\n  twice = a * 2\n  puts twice + 1\nend\n", document.getText());
  }

  @Test
  public void introduceParameterOutsideAMethodLeavesTheCode() {
    // Top-level code has no enclosing method to take a parameter, so introduce must return false.
    final Document document = open("puts 2 * 3 + 1\n", "2 * 3");
    assertFalse(((RubyIntroduceHandlerBase)provider().getIntroduceParameterHandler()).introduce(launcher.getProject(), editor, file, "n"));
    assertEquals("puts 2 * 3 + 1\n", document.getText());
  }

  /** Writes the file in the project folder and opens it with the selected part selected. */
  private Document openFile(String name, String text, String selected) throws Exception {
    // The file is written to disk first so that it belongs to the project folder.
    // refreshAndFindFileByIoFile then makes the virtual file system see the new file.
    RubyTestHelper.write(folder.getRoot(), name, text);
    file = PsiManager.getInstance(launcher.getProject()).findFile(
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(folder.getRoot(), name)));
    final Document document = ((SingleRootFileViewProvider)file.getViewProvider()).getDocument();
    editor = EditorFactory.getInstance().createEditor(document, launcher.getProject());
    final int start = text.indexOf(selected);
    editor.getSelectionModel().setSelection(start, start + selected.length());
    return document;
  }

  /** The text of the project's file as the code has it now. */
  private String text(String name) {
    // Looks the file up again by path, so it also finds files that a refactoring created, such as
    // mixin.rb.
    return PsiManager.getInstance(launcher.getProject()).findFile(
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(folder.getRoot(), name))).getText();
  }

  /** Builds the handler's dialog as it would show it, and takes its OK path. */
  private DialogWrapper ok(RefactoringActionHandler handler) {
    // createDialog is called directly and the OK action runs with a null event; show is never
    // called.
    final DialogWrapper dialog = ((RubyMembersRefactoringHandlerBase)handler).createDialog(launcher.getProject(), editor, file);
    dialog.getOKAction().actionPerformed(null);
    return dialog;
  }

  @Test
  public void pullUpMovesTheChosenMethodToTheSuperclass() throws Exception {
    final Document document = openFile("a.rb", "class A\nend\nclass B < A\n  def foo\n    1\n  end\n  def bar\n  end\nend\n", "1");
    // The expected text moves foo, the method holding the selected 1, into A, while bar stays in
    // B.
    assertTrue(ok(provider().getPullUpHandler()) instanceof RubyPullUpDialog);
    assertEquals("class A\n  def foo\n    1\n  end\nend\nclass B < A\n  def bar\n  end\nend\n", document.getText());
  }

  /**
   * The timeout makes the test fail instead of blocking if walking the cyclic superclass chain
   * does not end.
   */
  @Test(timeout = 60000)
  public void pullUpPassesClassesThatExtendEachOther() throws Exception {
    // B and C extend each other; the first target offered is the module A
    final Document document = openFile("a.rb", "module A\nend\nclass B < C\nend\nclass C < B\nend\nclass D < B\n  include A\n  def foo\n    1\n  end\nend\n", "1");
    ok(provider().getPullUpHandler());
    // Only the start is compared, with the whole text as the failure message, because this test
    // does not fix the rest of the file.
    assertTrue(document.getText(), document.getText().startsWith("module A\n  def foo\n    1\n  end\nend\n"));
  }

  @Test
  public void pushDownMovesTheChosenMethodToTheSubclasses() throws Exception {
    final Document document = openFile("a.rb", "class Base\n  def helper\n    1\n  end\nend\nclass Sub < Base\nend\n", "1");
    assertTrue(ok(provider().getPushDownHandler()) instanceof RubyPushDownDialog);
    // The expected text fixes the exact whitespace left in Base once helper has moved into Sub.
    assertEquals("class Base\n  end\nclass Sub < Base\n  def helper\n    1\n  end\nend\n", document.getText());
  }

  @Test
  public void pushDownStopsAtTheConflictsShown() throws Exception {
    final String text = "class Base\n  def helper\n    1\n  end\n  def uses\n    helper\n  end\nend\nclass Sub < Base\nend\n";
    final Document document = openFile("a.rb", text, "1");
    ok(provider().getPushDownHandler());
    // Base#uses calls helper: without a display the conflicts dialog answers no
    assertEquals(text, document.getText());
  }

  @Test
  public void extractModuleMovesTheMethodToItsFileAndIncludesIt() throws Exception {
    final Document document = openFile("b.rb", "class B\n  def foo\n    1\n  end\nend\n", "1");
    // The preferred focused component is the name field. The name Mixin set there decides both the
    // module name and the file name mixin.rb.
    final DialogWrapper dialog = ((RubyMembersRefactoringHandlerBase)provider().getExtractModuleHandler()).createDialog(launcher.getProject(), editor, file);
    ((JTextField)dialog.getPreferredFocusedComponent()).setText("Mixin");
    dialog.getOKAction().actionPerformed(null);
    assertEquals("module Mixin\n  def foo\n    1\n  end\nend\n", text("mixin.rb"));
    // The original file must now require the new file relative to itself and include the module in
    // B.
    assertTrue(document.getText(), document.getText().startsWith("require File.expand_path(File.dirname(__FILE__) + '/mixin.rb')\nclass B\n  include Mixin\n"));
  }

  @Test
  public void extractSuperclassMovesTheMethodToItsFileAndExtendsIt() throws Exception {
    // The file sits in lib, so the superclass file lands as lib/vehicle.rb next to it. The last
    // line calls foo through the subclass.
    final Document document = openFile("lib/car.rb", "class Car < Object\n  def foo\n    1\n  end\nend\nCar.new.foo\n", "1");
    final DialogWrapper dialog = ((RubyMembersRefactoringHandlerBase)provider().getExtractSuperClassHandler()).createDialog(launcher.getProject(), editor, file);
    ((JTextField)dialog.getPreferredFocusedComponent()).setText("Vehicle");
    dialog.getOKAction().actionPerformed(null);
    assertEquals("class Vehicle < Object\n  def foo\n    1\n  end\nend\n", text("lib/vehicle.rb"));
    assertEquals("require File.expand_path(File.dirname(__FILE__) + '/vehicle.rb')\nclass Car < Vehicle\n  end\nCar.new.foo\n", document.getText());
    // The refactored text is written back to disk and run with the ruby on the PATH from the
    // project root. The require path and the inherited foo must therefore work for real.
    RubyTestHelper.write(folder.getRoot(), "lib/car.rb", document.getText());
    final Process ruby = new ProcessBuilder("ruby", "lib/car.rb").directory(folder.getRoot()).redirectErrorStream(true).start();
    // The output is read to its end before waitFor and serves as the failure message. Exit code 0
    // means Car.new.foo ran through Vehicle.
    assertEquals(new String(ruby.getInputStream().readAllBytes()), 0, ruby.waitFor());
  }
}
