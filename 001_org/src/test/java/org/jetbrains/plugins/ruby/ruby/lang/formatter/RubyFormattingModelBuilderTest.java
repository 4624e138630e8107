/*
 * Finds the Ruby formatting-model builder among the registered formatter extensions and formats
 * two in-memory files with a two-space indent, comparing each document's text afterwards. The
 * first file checks that class, method and if bodies are indented and that commas and operators
 * are spaced. It also checks that a string literal and the line breaks stay as written. The second
 * file checks that empty bodies stay empty.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import static org.junit.Assert.assertEquals;

import com.intellij.formatting.FormatterEx;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyFormattingModelBuilderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void indentsBodiesAndSpacesOperatorsKeepingLinesAndStrings() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      FormattingModelBuilder builder = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.lang.formatter")) {
        if (extension instanceof RubyFormattingModelBuilder) builder = (FormattingModelBuilder)extension;
      }
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("f.rb", RubyLanguage.INSTANCE,
        "class A\ndef m(a ,b)\nx=a+b\nif x\nputs \"a  ,b\"\nend\nend\nend\n");
      final CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(launcher.getProject());
      final CommonCodeStyleSettings.IndentOptions options = settings.getCommonSettings(RubyLanguage.INSTANCE).getIndentOptions();
      // The indent options belong to the project's settings object, so this size applies to both
      // formats below.
      options.INDENT_SIZE = 2;
      // The formatter edits the file's document, so the result is read from that document.
      FormatterEx.getInstance().format(builder.createModel(file, settings), options);
      // a ,b becomes a, b and x=a+b becomes x = a + b. The two spaces inside the string "a  ,b"
      // stay.
      assertEquals("class A\n  def m(a, b)\n    x = a + b\n    if x\n      puts \"a  ,b\"\n    end\n  end\nend\n",
                   PsiDocumentManager.getInstance(launcher.getProject()).getDocument(file).getText());
      // An empty body stays empty, each end at its construct's indent.
      final PsiFile empty = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("e.rb", RubyLanguage.INSTANCE,
        "class Empty\nend\nclass Outer\n  def none\n  end\nend\n");
      FormatterEx.getInstance().format(builder.createModel(empty, settings), options);
      assertEquals("class Empty\nend\nclass Outer\n  def none\n  end\nend\n",
                   PsiDocumentManager.getInstance(launcher.getProject()).getDocument(empty).getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
