/*
 * Checks which containers count as derived from a class or a module. One source file is written
 * with a three-level class chain and a module mixed into a class. Then, for A and M only, the
 * names that getOverridingElements returns are gathered into one string.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.idea.Launcher;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RubyOverrideImplementUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void subclassesAndIncludersAreDerived() throws Exception {
    File source = new File(folder.getRoot(), "a.rb");
    // B extends A, D extends B, and C includes M. D derives from A only through B.
    Files.write(source.toPath(), "class A\nend\nclass B < A\nend\nclass D < B\nend\nmodule M\nend\nclass C\n  include M\nend\n".getBytes("UTF-8"));
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(source));
      StringBuilder derived = new StringBuilder();
      for (RContainer container : PsiTreeUtil.findChildrenOfType(file, RContainer.class)) {
        // Other containers are visited but add nothing. The output follows file order, so A comes
        // before M.
        if (container.getName().equals("A") || container.getName().equals("M")) {
          derived.append(container.getName()).append(':');
          // Each derived element is a container here, so the cast reads its name.
          for (PsiElement element : RubyOverrideImplementUtil.getOverridingElements(container)) {
            derived.append(((RContainer) element).getName());
          }
          derived.append(' ');
        }
      }
      // "A:BD" shows that the indirect subclass D is listed along with B. "M:C" shows that
      // including a module counts as deriving from it.
      assertEquals("A:BD M:C ", derived.toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
