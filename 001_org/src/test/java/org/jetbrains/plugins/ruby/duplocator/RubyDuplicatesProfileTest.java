/*
 * Writes two Ruby files that share one method body with only the parameter renamed, plus a third
 * method that differs, and opens both as PSI files. The finder must then report exactly one group.
 * Its fragments must lie in the methods first and second, in that order, and the different method
 * third must match nothing.
 */
package org.jetbrains.plugins.ruby.duplocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.intellij.dupLocator.DuplicatesFinder;
import com.intellij.idea.Launcher;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The host's duplicates finder on Ruby files, through the Ruby duplicates profile the launcher registers.
 */
public class RubyDuplicatesProfileTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void findsTheBodyOfACopiedMethodAndNotADifferentOne() throws Exception {
    final String body = "  y = x * 2 + 1\n  puts y if y > 10\n  y - 1\nend\n";
    RubyTestHelper.write(folder.getRoot(), "a.rb", "def first(x)\n" + body + "def third(x)\n  puts x.to_s + \"!\" unless x.nil?\n  x\nend\n");
    // Replacing x by z renames the parameter throughout the copied body; the finder must still
    // match it.
    RubyTestHelper.write(folder.getRoot(), "b.rb", "def second(z)\n" + body.replace('x', 'z'));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final List<PsiFile> files = new ArrayList<PsiFile>();
      for (String name : new String[]{"a.rb", "b.rb"}) {
        // The files are looked up only after the launcher has started the project on the folder.
        files.add(PsiManager.getInstance(launcher.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), name))));
      }
      final List<List<PsiElement>> groups = DuplicatesFinder.findDuplicates(files);
      assertEquals(1, groups.size());
      final List<String> methods = new ArrayList<String>();
      for (PsiElement fragment : groups.get(0)) {
        // Each fragment must sit inside a method; the fragment's text is the failure message when
        // it does not.
        final RMethod method = PsiTreeUtil.getParentOfType(fragment, RMethod.class);
        assertNotNull(fragment.getText(), method);
        methods.add(method.getName());
      }
      assertEquals(List.of("first", "second"), methods);
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
