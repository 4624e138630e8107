/*
 * Checks that the ERB formatter indents template lines by the nesting of Ruby blocks opened in
 * tags. It finds the formatting model builder among the registered formatters, sets an indent size
 * of two for RHTML and formats a template with a block, an if/else and a badly indented line. It
 * then compares the model's text with the expected layout.
 */
package org.jetbrains.plugins.ruby.erb.formatter;

import static org.junit.Assert.assertEquals;

import com.intellij.formatting.FormatterEx;
import com.intellij.formatting.FormattingModel;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ERbFormattingModelBuilderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void linesInsideRubyBlocksAreIndentedOneLevelABlock() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      ERbFormattingModelBuilder builder = null;
      // Keeps the last matching formatter extension.
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.lang.formatter")) {
        if (extension instanceof ERbFormattingModelBuilder) builder = (ERbFormattingModelBuilder)extension;
      }
      // "<%= i %>" starts with six spaces, so the formatter must also reduce indentation, not only
      // add it.
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.html.erb", ERbFileType.ERB,
        "<ul>\n<% items.each do |i| %>\n<li>\n<% if i %>\n      <%= i %>\n<% else %>\nnone\n<% end %>\n</li>\n<% end %>\n</ul>\n");
      final CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(launcher.getProject());
      final CommonCodeStyleSettings.IndentOptions options = settings.getCommonSettings(ERbLanguage.RHTML).getIndentOptions();
      // This changes the project's shared code style settings, and the model below reads those
      // same settings.
      options.INDENT_SIZE = 2;
      final FormattingModel model = builder.createModel(file, settings);
      // The model is built before formatting and is then formatted with the same indent options.
      FormatterEx.getInstance().format(model, options);
      // Worked example: lines inside items.each get two spaces, lines inside the if and else
      // branches get four, "<% else %>" and "<% end %>" line up with "<% if i %>", and the outer
      // "<% end %>" returns to column zero.
      assertEquals("<ul>\n<% items.each do |i| %>\n  <li>\n  <% if i %>\n    <%= i %>\n  <% else %>\n    none\n  <% end %>\n  </li>\n<% end %>\n</ul>\n",
                   model.getText().toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
