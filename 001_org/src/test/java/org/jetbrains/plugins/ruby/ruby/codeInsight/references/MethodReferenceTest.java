/*
 * Checks that in a class which defines `helper` and then calls `private :helper`, the reference
 * carried by the `private` call resolves to the `helper` method element. The test starts a
 * launcher on a temporary folder, parses the Ruby text into an in-memory file, and finds the call
 * and its method reference. It disposes the project before the application in a finally block.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The symbol named by a visibility call refers to the method of that name.
 */
public class MethodReferenceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aVisibilityCallsSymbolResolvesToTheMethod() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final String text = "class Foo\n  def helper\n  end\n  private :helper\nend\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
      RCall call = null;
      // The last call whose text starts with private is kept, and this text holds exactly one such
      // call.
      for (RCall each : PsiTreeUtil.findChildrenOfType(file, RCall.class)) {
        if (each.getText().startsWith("private")) call = each;
      }
      MethodReference reference = null;
      // Only a MethodReference among the call's references is kept; if several match, the last one
      // wins.
      for (PsiReference each : call.getReferences()) {
        if (each instanceof MethodReference) reference = (MethodReference)each;
      }
      // The range is relative to the call's own text "private :helper", so the substring yields
      // the bare name without its colon.
      assertEquals("helper", reference.getRangeInElement().substring(call.getText()));
      // assertSame demands the very element of the parsed file; the text has one def, so
      // findChildOfType returns helper.
      assertSame(PsiTreeUtil.findChildOfType(file, RMethod.class), reference.resolve());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
