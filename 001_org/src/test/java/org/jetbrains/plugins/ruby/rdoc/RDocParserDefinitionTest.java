/*
 * Parses RDoc text through the launcher's file factory and checks the PSI class, the root element
 * type, that the text round trips, the token types at two offsets and the file type. The project
 * and the application are disposed in finally.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RDocParserDefinitionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rdocFileIsOneNodeOverAllTokens() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      String text = "= Notes\n\nSee Foo#bar, *bold* and http://example.org\n";
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("notes.rdoc", RDocFileType.RDOC, text);
      assertTrue(file instanceof RDocFileImpl);
      assertEquals(RDocElementTypes.RDOC_FILE, file.getNode().getElementType());
      assertEquals(text, file.getText());
      // Offset 2 falls inside "= Notes", and the offset of "example" falls inside the URL.
      assertEquals(RDocTokenTypes.HEADINGS, file.findElementAt(2).getNode().getElementType());
      assertEquals(RDocTokenTypes.URL, file.findElementAt(text.indexOf("example")).getNode().getElementType());
      assertSame(RDocFileType.RDOC, file.getFileType());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
