package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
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
      final RMethod[] found = PsiTreeUtil.<RMethod>findChildrenOfType(file, RMethod.class).toArray(new RMethod[0]);
      assertEquals(3, found.length);
      assertEquals("open", found[0].getName());
      final StringBuilder kinds = new StringBuilder();
      for (ArgumentInfo info : found[0].getArgumentInfos()) kinds.append(info.getType()).append(' ');
      assertEquals("SIMPLE PREDEFINED ARRAY BLOCK ", kinds.toString());
      assertEquals(Visibility.PUBLIC, found[0].getVisibility());
      assertEquals(RSingletonMethodImpl.class, found[1].getClass());
      assertEquals("make", found[1].getName());
      assertEquals(Visibility.PUBLIC, found[1].getVisibility());
      assertEquals("shut", found[2].getName());
      assertEquals(Visibility.PROTECTED, found[2].getVisibility());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
