/*
 * Takes the first registered documentation provider and asks it for the documentation of a class
 * and its three methods, all parsed from one in-memory Ruby file. The comment lines above each
 * element become its HTML documentation. A method with no comment gets null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.idea.Launcher;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RubyDocumentationProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void commentsBeforeAMethodOrClassAreItsDocumentation() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final DocumentationProvider provider =
        (DocumentationProvider)launcher.getApplication().getExtensions("com.intellij.lang.documentationProvider").get(0);
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "# A dog.\nclass Dog\n  # Barks *loudly*.\n  def bark\n  end\n\n  def sit\n  end\n\n" +
        "  # Runs +n+ steps:\n  #\n  #     w.run(3)   #=> 3\n  def run(n)\n  end\nend\n");
      // Methods come in source order: bark, sit, run.
      final List<RMethod> methods = PsiTreeUtil.findChildOfType(file, RClass.class).getMethods();
      assertEquals(" A dog.", provider.generateDoc(PsiTreeUtil.findChildOfType(file, RClass.class), null));
      // *loudly* becomes bold, and the space after # is kept, as it is in the class text.
      assertEquals(" Barks <b>loudly</b>.", provider.generateDoc(methods.get(0), null));
      // sit has only a blank line above it, so it has no documentation.
      assertNull(provider.generateDoc(methods.get(1), null));
      // an indented example in the comment is set apart under a heading
      assertEquals("<h3>Usage:</h3> Runs <code>n</code> steps:<br><h3>Description:</h3> w.run(<em><code><font color=#0000ff>3</font></code></em>)" +
                   "   #=&gt; <em><code><font color=#0000ff>3</font></code></em>", provider.generateDoc(methods.get(2), null));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
