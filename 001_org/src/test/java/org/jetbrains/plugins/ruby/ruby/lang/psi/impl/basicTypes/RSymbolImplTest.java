/*
 * Checks that a symbol passed as a method argument has a reference that resolves to the method of
 * the same name defined in the file.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RSymbolImplTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aSymbolArgumentResolvesToTheMethodItNames() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final String text = "def foo\nend\nsend(:foo)\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
      // Adding 1 moves the offset past the colon onto the name; getParentOfType then climbs to the
      // enclosing symbol.
      final RSymbol symbol = PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf(":foo") + 1), RSymbol.class);
      assertTrue(symbol.getReference() instanceof RSymbolReference);
      // The canonical text is the bare name, without the colon.
      assertEquals("foo", symbol.getReference().getCanonicalText());
      final PsiElement method = symbol.getReference().resolve();
      assertTrue(method instanceof RMethod);
      assertEquals("foo", ((RMethod)method).getName());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
