/*
 * Finds the RubyRenamePsiDirectoryProcessor among the registered renamePsiElementProcessor
 * extensions. It checks that the processor accepts a lib folder only while the project's first
 * module has a Ruby SDK. The SDK is first set to null and then to a new Ruby SDK at the home path
 * the SDK type suggests. Finally the folder is renamed to src, and the result is checked on disk.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.usageView.UsageInfo;

import java.io.File;

import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The directory rename processor as the launcher registers it, on a folder of the project's module.
 */
public class RubyRenamePsiDirectoryProcessorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void renamesAFolderOfTheRubyModule() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The loop keeps the last matching extension if more than one is registered.
      RubyRenamePsiDirectoryProcessor processor = null;
      for (Object each : launcher.getApplication().getExtensions("com.intellij.renamePsiElementProcessor")) {
        if (each instanceof RubyRenamePsiDirectoryProcessor) processor = (RubyRenamePsiDirectoryProcessor)each;
      }
      final File lib = folder.newFolder("lib");
      final PsiDirectory directory = PsiManager.getInstance(launcher.getProject())
        .findDirectory(LocalFileSystem.getInstance().findFileByIoFile(lib));
      // Only folders of modules with a Ruby interpreter; the opened folder got this machine's Ruby, taken away first.
      ModuleRootModificationUtil.setModuleSdk(ModuleManager.getInstance(launcher.getProject()).getModules()[0], null);
      assertFalse(processor.canProcessElement(directory));
      final RubySdkType type = RubySdkType.getInstance();
      // A new SDK entry of the Ruby type, named ruby, with the home path from suggestHomePath, is
      // enough for the processor to accept the folder.
      ModuleRootModificationUtil.setModuleSdk(ModuleManager.getInstance(launcher.getProject()).getModules()[0],
                                              new ProjectJdkImpl("ruby", type, type.suggestHomePath(), null));
      assertTrue(processor.canProcessElement(directory));
      // An empty usage array and a null listener are passed; the test checks only the directory on
      // disk.
      processor.renameElement(directory, "src", new UsageInfo[0], null);
      // src must exist as a directory and lib must be gone, which shows the folder was moved
      // rather than copied.
      assertTrue(new File(folder.getRoot(), "src").isDirectory() && !lib.exists());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
