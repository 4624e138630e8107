/*
 * Checks how the ERB view provider splits a template into an RHTML tree and a single Ruby tree.
 * The helper view() builds an in-memory ".html.erb" file and returns its view provider. The test
 * then checks the language order, that the Ruby tree spans the whole text and parses the code of
 * separate tags as one program, and that the same offset maps to a Ruby statement and to an
 * injection tag in the RHTML tree. A second template with a broken "if" checks the prefix of Ruby
 * parse errors.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.idea.Launcher;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyFile;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;

import static org.junit.Assert.*;

public class ERbFileViewProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Builds a file that lives only in memory, so the test writes nothing to disk.
   */
  private static FileViewProvider view(Launcher launcher, String text) {
    PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.html.erb", ERbFileType.ERB, text);
    return file.getViewProvider();
  }

  @Test
  public void tagsCodeMakesOneRubyTree() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      String text = "<ul>\n<% items.each do |i| %>\n  <li><%= i.name %></li><%# skip %>\n<% end %>\n</ul>\n";
      FileViewProvider view = view(launcher, text);
      // The order matters: the template language RHTML comes first, then Ruby.
      assertEquals(Arrays.asList(ERbLanguage.RHTML, RubyLanguage.INSTANCE), new java.util.ArrayList<Object>(view.getLanguages()));
      PsiFile ruby = view.getPsi(RubyLanguage.INSTANCE);
      assertTrue(ruby instanceof ERbRubyFile);
      // The Ruby tree's text equals the whole file, HTML included, so its offsets match offsets in
      // the template.
      assertEquals(text, ruby.getText());
      assertNull(PsiTreeUtil.findChildOfType(ruby, PsiErrorElement.class));
      int name = text.indexOf("name");
      // The offset of "name" in "<%= i.name %>" resolves to the Ruby statement "i.name", even
      // though the block that binds i opens in another tag.
      assertEquals("i.name", RubyPsiUtil.getInstance().getStatement(ruby.findElementAt(name)).getText());
      // The same offset, looked up in the RHTML tree, lies inside an injection tag.
      assertNotNull(PsiTreeUtil.getParentOfType(view.findElementAt(name, ERbLanguage.RHTML), ERbRubyInjectionTag.class));

      // "<% if %>" has no condition, so the Ruby tree holds an error element.
      PsiErrorElement error = PsiTreeUtil.findChildOfType(view(launcher, "<% if %>x<% end %>").getPsi(RubyLanguage.INSTANCE), PsiErrorElement.class);
      assertTrue(error.getErrorDescription(), error.getErrorDescription().startsWith("[RUBY] "));
    }
    finally {
      // The project is disposed before the application that owns it.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
