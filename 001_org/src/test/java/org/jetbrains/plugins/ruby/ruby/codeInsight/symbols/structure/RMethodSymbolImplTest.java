/*
 * Checks that a method symbol built directly on a parsed RMethod takes its kind from the def form
 * and its visibility from the section the def sits in. `def self.make` gives a class method that
 * stays public. `def secret`, placed after a bare `private` line, gives a private instance method.
 * The launcher is started inside the test, and its project and application are disposed in
 * finally.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RMethodSymbolImplTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void kindAndVisibilityComeFromTheDeclaration() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "class Foo\n  def self.make\n  end\n  private\n  def secret\n  end\nend\n");
      // The test relies on the defs coming back in text order, so index 0 is make and index 1 is
      // secret; the size check guards that indexing.
      final List<RMethod> methods = new ArrayList<RMethod>(PsiTreeUtil.findChildrenOfType(file, RMethod.class));
      assertEquals(2, methods.size());
      // The second constructor argument is null here, so every asserted value must come from the
      // declaration alone.
      final RMethodSymbol make = new RMethodSymbolImpl(methods.get(0), null);
      final RMethodSymbol secret = new RMethodSymbolImpl(methods.get(1), null);
      // The `self.` receiver on the def is what makes make a class method.
      assertEquals(Type.CLASS_METHOD, make.getType());
      assertEquals(Visibility.PUBLIC, make.getVisibility());
      assertEquals(Type.INSTANCE_METHOD, secret.getType());
      assertEquals("secret", secret.getName());
      // Nothing on the def line says private; the visibility comes from the bare `private` line
      // above it.
      assertEquals(Visibility.PRIVATE, secret.getVisibility());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
