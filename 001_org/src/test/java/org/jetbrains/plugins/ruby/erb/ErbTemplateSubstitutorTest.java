/*
 * Checks that the ERB template substitutor rewrites a Ruby live template whose caret lies inside a
 * Ruby tag. Each line break of the template leaves the tag and reopens it, and the original
 * template is left as it was. At an offset in plain HTML the substitutor returns null.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.erb.codeInsight.ErbTemplateSubstitutor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ErbTemplateSubstitutorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rubyTemplatesInTagsCloseAndReopenTheTag() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      ErbTemplateSubstitutor substitutor = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.liveTemplateSubstitutor")) {
        if (extension instanceof ErbTemplateSubstitutor) substitutor = (ErbTemplateSubstitutor)extension;
      }
      String text = "<p><% x %></p>";
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.erb", ERbFileType.ERB, text);
      // A Ruby "if" template whose last line "  end" is indented.
      TemplateImpl template = new TemplateImpl("if", "if $X$\n$END$\n  end", "Ruby");
      // The offset of "x" lies inside the tag "<% x %>".
      TemplateImpl substituted = substitutor.substituteTemplate(file, text.indexOf('x'), template);
      // Worked example: " %>" closes the tag after the first line, and the last line "  end" loses
      // its indent and becomes "<% end %>".
      assertEquals("if $X$ %>\n$END$\n<% end %>", substituted.getString());
      // The template passed in keeps its text, so the substitutor returns a separate template.
      assertEquals("if $X$\n$END$\n  end", template.getString());
      // Offset 1 falls inside "<p>", outside any Ruby tag, so no substitution takes place.
      assertNull(substitutor.substituteTemplate(file, 1, template));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
