/*
 * Checks the intention that turns a string literal into a translation call, both in a plain Ruby
 * file and inside an ERb view, in a project that has a locales folder. All files are written
 * before the launcher starts. The intention is found among the registered intention extensions.
 * Each file gets an editor whose caret is placed by searching the text, before availability is
 * checked and the intention is invoked.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class I18nizeStringIntentionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aStringBecomesATranslationCallWhereTheModuleHasLocalesInRubyFilesAndViews() throws Exception {
    // The locales folder and its Ruby file exist before the launcher starts, so the project has
    // them when it opens.
    new File(folder.getRoot(), "locales").mkdir();
    Files.write(new File(folder.getRoot(), "locales/en.rb").toPath(), "{ :en => { :hello => 'Hello' } }\n".getBytes());
    Files.write(new File(folder.getRoot(), "a.rb").toPath(), "x = \"Hello world\"\ny = t(:done)\n".getBytes());
    Files.write(new File(folder.getRoot(), "show.html.erb").toPath(), "<p>Text <%= link_to \"Hello world\", root_path %></p>\n".getBytes());
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      I18nizeStringIntention intention = null;
      // If several instances match, the last one is kept. If none is registered, intention stays
      // null and its first use throws.
      for (Object each : launcher.getApplication().getExtensions("com.intellij.intentionAction")) {
        if (each instanceof I18nizeStringIntention) intention = (I18nizeStringIntention)each;
      }
      final Project project = launcher.getProject();
      final PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findChild("a.rb"));
      final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
      final Editor editor = EditorFactory.getInstance().createEditor(document, project);
      editor.getCaretModel().moveToOffset(document.getText().indexOf("done"));
      // A caret inside the symbol of the existing t(:done) call is refused.
      assertFalse(intention.isAvailable(project, editor, file));
      editor.getCaretModel().moveToOffset(document.getText().indexOf("world"));
      assertTrue(intention.isAvailable(project, editor, file));
      intention.invoke(project, editor, file);
      // The key is the string's text with the space turned into an underscore, so "Hello world"
      // becomes :Hello_world; the second line is untouched.
      assertEquals("x = t(:Hello_world)\ny = t(:done)\n", document.getText());

      // in a view the host hands the intention the document's file, the ERb one; HTML text is refused
      final Document viewDocument = PsiDocumentManager.getInstance(project).getDocument(
        PsiManager.getInstance(project).findFile(project.getBaseDir().findChild("show.html.erb")));
      final PsiFile view = PsiDocumentManager.getInstance(project).getPsiFile(viewDocument);
      final Editor viewEditor = EditorFactory.getInstance().createEditor(viewDocument, project);
      viewEditor.getCaretModel().moveToOffset(viewDocument.getText().indexOf("Text"));
      assertFalse(intention.isAvailable(project, viewEditor, view));
      viewEditor.getCaretModel().moveToOffset(viewDocument.getText().indexOf("world"));
      assertTrue(intention.isAvailable(project, viewEditor, view));
      intention.invoke(project, viewEditor, view);
      // Only the literal is replaced; the ERb tag, the link_to call and its second argument stay
      // as they were.
      assertEquals("<p>Text <%= link_to t(:Hello_world), root_path %></p>\n", viewDocument.getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
