/*
 * Exercises Ruby method elements. The first test parses a class with three definitions and checks
 * their names, argument kinds, the singleton implementation class and visibility after a bare
 * protected call. The second test checks that a method builds its own control flow and bounds the
 * scope of the local variables it assigns. Each test starts a launcher on a temporary folder and
 * disposes the project, then the application, in finally.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RMethodImplTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void methodsTellNamesArgumentsAndVisibility() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "class Foo\n" +
        "  def open(a, b = 1, *c, &d) end\n" +
        "  protected\n" +
        "  def self.make(x) end\n" +
        "  def shut; end\n" +
        "end\n");
      // The indexed asserts below rely on findChildrenOfType returning the methods in document
      // order: open, self.make, shut.
      final RMethod[] found = PsiTreeUtil.<RMethod>findChildrenOfType(file, RMethod.class).toArray(new RMethod[0]);
      assertEquals(3, found.length);
      assertEquals("open", found[0].getName());
      final StringBuilder kinds = new StringBuilder();
      for (ArgumentInfo info : found[0].getArgumentInfos()) kinds.append(info.getType()).append(' ');
      // Each kind is appended with a trailing space, which is why the expected string ends in one.
      // a gives SIMPLE, b = 1 gives PREDEFINED, *c gives ARRAY and &d gives BLOCK.
      assertEquals("SIMPLE PREDEFINED ARRAY BLOCK ", kinds.toString());
      assertEquals(Visibility.PUBLIC, found[0].getVisibility());
      assertEquals(RSingletonMethodImpl.class, found[1].getClass());
      assertEquals("make", found[1].getName());
      // make comes after the bare protected call but still reports PUBLIC, while shut, which also
      // follows it, reports PROTECTED. The singleton method is therefore not governed by that
      // call.
      assertEquals(Visibility.PUBLIC, found[1].getVisibility());
      assertEquals("shut", found[2].getName());
      assertEquals(Visibility.PROTECTED, found[2].getVisibility());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void aMethodIsTheScopeOfItsLocalVariables() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("b.rb", RubyLanguage.INSTANCE,
        "def run(a)\n  b = a\n  b\nend\nb\n");
      final RMethod method = PsiTreeUtil.findChildOfType(file, RMethod.class);
      // A non-empty instruction array shows that the method body has a control flow of its own.
      assertTrue(method.getControlFlow().getInstructions().length > 0);
      final RIdentifier[] identifiers = PsiTreeUtil.findChildrenOfType(file, RIdentifier.class).toArray(new RIdentifier[0]);
      // The last two identifiers are the b on the method's last line and the b after end. The
      // inner one is a local variable because b = a assigns it inside run. The outer one is not,
      // because the method's scope ends at end.
      assertEquals("b", identifiers[identifiers.length - 2].getText());
      assertTrue(identifiers[identifiers.length - 2].isLocalVariable());
      assertFalse(identifiers[identifiers.length - 1].isLocalVariable());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
