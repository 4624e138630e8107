package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class RakefileOwnMethodsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A file named Rakefile is Ruby; Rake::DSL is the scope of its code, and its own top-level methods are seen there too. */
  @Test
  public void topLevelMethodOfRakefileResolvesAndCompletesBesideRakeDsl() throws Exception {
    File home = folder.getRoot();
    Files.writeString(new File(home, "dsl.rb").toPath(), "module Rake\n  module DSL\n    def task(*args)\n    end\n  end\nend\n");
    String text = "def helper\nend\nhelper\n";
    Files.writeString(new File(home, "Rakefile").toPath(), text);
    Launcher launcher = Launcher.start(home);
    try {
      // a file named Rakefile is Ruby by its name
      PsiFile rakefile = PsiManager.getInstance(launcher.getProject())
        .findFile(LocalFileSystem.getInstance().findFileByIoFile(new File(home, "Rakefile")));
      PsiReference call = PsiTreeUtil.getParentOfType(rakefile.findElementAt(text.lastIndexOf("helper")), RIdentifier.class).getReference();
      // the file may have been parsed anew meanwhile (its language level follows the SDK the opened folder got)
      PsiElement method = call.resolve();
      assertTrue(method instanceof RMethod);
      assertEquals(rakefile.getVirtualFile(), method.getContainingFile().getVirtualFile());
      assertEquals("helper", ((RMethod)method).getName());
      String variants = Arrays.toString(call.getVariants());
      assertTrue(variants, variants.contains("helper") && variants.contains("task"));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
