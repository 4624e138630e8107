/*
 * Checks that the module's gem requirements holder keeps requirements per file. The overall set is
 * the union of what each file last gave, replacing a file's list drops what it no longer names,
 * and removing a file returns that file's list. Files are created empty on disk and wrapped as
 * Ruby PSI through a single-root view provider.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SingleRootFileViewProvider;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.*;

public class GemRequirementsHolderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Creates the parent folders and the empty file when they are missing, finds the file in the
   * local file system, and builds Ruby PSI over it with empty text.
   */
  private PsiFile file(Launcher launcher, String path) throws Exception {
    File file = new File(folder.getRoot(), path);
    file.getParentFile().mkdirs();
    file.createNewFile();
    return new SingleRootFileViewProvider(launcher.getProject(), LocalFileSystem.getInstance().findFileByIoFile(file),
                                          RubyLanguage.INSTANCE, "").getPsi(RubyLanguage.INSTANCE);
  }

  @Test
  public void keepsEachFilesRequirementsUntilTheFileChangesThem() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // the start's gem refresh reads the module's files once on a thread of its own; let it end first
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
        if (thread.getName().equals("Refreshing gem paths")) thread.join();
      }
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      GemRequirementsHolder holder = GemRequirementsHolder.getInstance(module);
      GemDependency rails = GemDependency.any("rails");
      GemDependency rake = GemDependency.any("rake");
      PsiFile gemfile = file(launcher, "Gemfile");
      PsiFile spec = file(launcher, "lib/x.gemspec");
      holder.updateRequirements(Arrays.asList(rails, rake), gemfile);
      holder.updateRequirements(Collections.singletonList(rake), spec);
      // Both files give rake, but the union holds it once.
      assertEquals(new HashSet<GemDependency>(Arrays.asList(rails, rake)), holder.getRequirements());

      holder.updateRequirements(Collections.singletonList(rake), gemfile);
      // The Gemfile now gives only rake, so rails disappears even though the gemspec never listed
      // it.
      assertEquals(Collections.singleton(rake), holder.getRequirements());
      assertArrayEquals(new GemDependency[]{rake}, holder.removeRequirements(spec));
      // Removing the gemspec keeps rake, because the Gemfile still names it.
      assertEquals(Collections.singleton(rake), holder.getRequirements());
      holder.removeRequirements(gemfile);
      assertTrue(holder.getRequirements().isEmpty());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
