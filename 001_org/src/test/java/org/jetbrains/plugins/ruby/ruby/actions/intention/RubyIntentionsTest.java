/*
 * Exercises the registered Ruby intentions on text parsed into in-memory files. Each intention is
 * looked up among the application's intention extensions. Each test opens text with the caret at a
 * marker, asks whether the intention is available, invokes it and compares the document's text. A
 * launcher is started before every test, and its project and application are disposed after it.
 * The open helper overwrites the shared file and editor fields, so every call acts on the most
 * recently opened text.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.idea.Launcher;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;

import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.rdoc.yard.intentions.YARDAddParameterInfoIntention;
import org.jetbrains.plugins.ruby.rdoc.yard.intentions.YARDAddReturnIntention;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each Ruby intention as the launcher registers it, at a caret in parsed text.
 */
public class RubyIntentionsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * These fields are set by start and open and read by the tests; only the last opened file and
   * editor are kept.
   */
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

  /**
   * Returns the first registered extension that is an instance of the class. A missing intention
   * fails the test with an AssertionError, not a null.
   */
  private IntentionAction intention(Class<? extends IntentionAction> intentionClass) {
    for (Object each : launcher.getApplication().getExtensions("com.intellij.intentionAction")) {
      if (intentionClass.isInstance(each)) return (IntentionAction)each;
    }
    throw new AssertionError(intentionClass + " is not registered");
  }

  /** Opens the text in an editor with the caret before the marker; a template file gets a document of its own. */
  private Document open(Language language, String name, String text, String marker) {
    // The language picks the parser. The file is created from the text alone and is not written to
    // the project folder.
    file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(name, language, text);
    // A single-root view provider gives the file's own document, so intention edits show in it.
    // With any other provider a new DocumentImpl of the same text is used instead, and the editor
    // and the returned document are that one.
    final Document document = file.getViewProvider() instanceof SingleRootFileViewProvider
                              ? ((SingleRootFileViewProvider)file.getViewProvider()).getDocument() : new DocumentImpl(text);
    editor = EditorFactory.getInstance().createEditor(document, launcher.getProject());
    // The caret goes before the marker's first occurrence, so the marker must appear in the text.
    editor.getCaretModel().moveToOffset(text.indexOf(marker));
    return document;
  }

  @Test
  public void erbTagStartingWithHashBecomesComment() {
    final IntentionAction action = intention(ErbCommentConvertIntention.class);
    // An output tag whose code is just x is not offered the conversion.
    open(ERbLanguage.RHTML, "a.erb", "<p><%= x %></p>", "x");
    assertFalse(action.isAvailable(launcher.getProject(), editor, file));
    final Document document = open(ERbLanguage.RHTML, "b.erb", "<p><% # note %></p>", "note");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The space between "<%" and "#" is removed, which turns the tag into an ERb comment tag.
    assertEquals("<p><%# note %></p>", document.getText());
  }

  @Test
  public void yardReturnTagIsAddedOnceOnTheDefLineAtItsIndent() {
    final IntentionAction action = intention(YARDAddReturnIntention.class);
    // The first "name" is in def name, which already has a @return line above it, so the intention
    // is not offered.
    open(RubyLanguage.INSTANCE, "a.rb", "x = 1\n# @return [String]\ndef name\n  @name\nend\n", "name");
    assertFalse(action.isAvailable(launcher.getProject(), editor, file));
    final Document document = open(RubyLanguage.INSTANCE, "b.rb", "class A\n  def size\n    1\n  end\nend\n", "size");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The new line takes the def's two-space indent and the placeholder type Object.
    assertEquals("class A\n  # @return [Object]\n  def size\n    1\n  end\nend\n", document.getText());
  }

  @Test
  public void yardParamTagsAreAddedForUndocumentedParametersAtTheMethodsIndent() {
    final IntentionAction action = intention(YARDAddParameterInfoIntention.class);
    // Only a is documented, so tags for b and c are added in parameter order, after the existing
    // tag and before the def.
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "class A\n  # @param [String] a\n  def m(a, b, c)\n  end\nend\n", "(a");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    assertEquals("class A\n  # @param [String] a\n  # @param [Object] b\n  # @param [Object] c\n  def m(a, b, c)\n  end\nend\n", document.getText());

    final Document second = open(RubyLanguage.INSTANCE, "b.rb", "class Shop\n  def open(name)\n  end\nend", "open");
    // The return intention runs first on the same editor, adding its line above the def. The
    // parameter list's offset is then searched again in the changed document.
    intention(YARDAddReturnIntention.class).invoke(launcher.getProject(), editor, file);
    editor.getCaretModel().moveToOffset(second.getText().indexOf("(name"));
    action.invoke(launcher.getProject(), editor, file);
    // The parameter tag goes below the @return line, which is directly above the def.
    assertEquals("class Shop\n  # @return [Object]\n  # @param [Object] name\n  def open(name)\n  end\nend", second.getText());
  }

  @Test
  public void modifierAndStatementSwapForms() {
    final IntentionAction toStatement = intention(ModifierToStatementIntention.class);
    Document document = open(RubyLanguage.INSTANCE, "a.rb", "x = 1\nb if a\n", "b");
    assertTrue(toStatement.isAvailable(launcher.getProject(), editor, file));
    toStatement.invoke(launcher.getProject(), editor, file);
    // The moved statement is indented by one space in the expected text.
    assertEquals("x = 1\nif a\n b\nend\n", document.getText());

    final IntentionAction toModifier = intention(StatementToModifierIntention.class);
    document = open(RubyLanguage.INSTANCE, "b.rb", "if a\n  b\nend\n", "if");
    assertTrue(toModifier.isAvailable(launcher.getProject(), editor, file));
    toModifier.invoke(launcher.getProject(), editor, file);
    // With the caret on if, the three lines collapse into one modifier line and the indent is
    // dropped.
    assertEquals("b if a\n", document.getText());
  }

  @Test
  public void ternaryBecomesIf() {
    final IntentionAction action = intention(TernaryOperatorToIfIntention.class);
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "x = a ? b : c\n", "b");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The ternary becomes a one-line if with then and else, still on the right of the assignment.
    assertEquals("x = if a then b else c end\n", document.getText());
  }

  @Test
  public void ifBecomesTernary() {
    final IntentionAction action = intention(IfToTernaryOperatorIntention.class);
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "x = if a then b else c end\n", "if");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The one-line if turns back into exactly the ternary text of the previous test.
    assertEquals("x = a ? b : c\n", document.getText());
  }

  @Test
  public void ifWithAModifierInItsElseBecomesTernaryKeepingTheModifierInTheBranch() {
    final IntentionAction action = intention(IfToTernaryOperatorIntention.class);
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "if a\n  b\nelse\n  c if d\nend\n", "if");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The modifier statement in the else branch is wrapped in parentheses, so its if stays inside
    // that branch.
    assertEquals("a ? b : (c if d)\n", document.getText());
  }

  @Test
  public void stringBecomesSymbol() {
    final IntentionAction action = intention(StringToSymbolIntention.class);
    // A string with a space is refused, since a plain symbol literal cannot hold the space.
    open(RubyLanguage.INSTANCE, "a.rb", "x = 'two words'\n", "two");
    assertFalse(action.isAvailable(launcher.getProject(), editor, file));
    final Document document = open(RubyLanguage.INSTANCE, "b.rb", "x = 'name'\n", "name");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    assertEquals("x = :name\n", document.getText());
  }

  @Test
  public void singleQuotedPartIsEscapedInTheSubstitutionString() {
    final IntentionAction action = intention(StringSumToSubstitutionIntention.class);
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "x = 'say \"hi\" ' + name\n", "+");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The double quotes inside gain backslashes because the result is a double-quoted string, and
    // name becomes an interpolation at the end.
    assertEquals("x = \"say \\\"hi\\\" #{name}\"\n", document.getText());
  }

  @Test
  public void braceBlockOfACallBecomesDoBlock() {
    final IntentionAction action = intention(org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo.BracesToDoIntention.class);
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "a.each { |x| p x }\n", "each");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The braces become do and end, and the result, with two spaces before end, is compared
    // exactly.
    assertEquals("a.each do |x| p x  end\n", document.getText());
  }

  @Test
  public void doBlockWithSpacedParametersBecomesBraceBlock() {
    final IntentionAction action = intention(org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo.DoToBracesIntention.class);
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "a.each do | x |\n  p x\nend\n", "do");
    assertTrue(action.isAvailable(launcher.getProject(), editor, file));
    action.invoke(launcher.getProject(), editor, file);
    // The spaces inside the bars, the newline and the indent are all dropped in the brace form.
    assertEquals("a.each {|x|p x}\n", document.getText());
  }

  @Test
  public void braceBlockOfALambdaBecomesDoBlock() {
    final IntentionAction action = intention(org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo.BracesToDoIntention.class);
    // Here the caret is on the lambda's brace and availability is not checked first. The spaces
    // that were inside the braces stay around the body.
    final Document document = open(RubyLanguage.INSTANCE, "a.rb", "l = ->(x) { x }\n", "{");
    action.invoke(launcher.getProject(), editor, file);
    assertEquals("l = ->(x) do  x  end\n", document.getText());
  }
}
