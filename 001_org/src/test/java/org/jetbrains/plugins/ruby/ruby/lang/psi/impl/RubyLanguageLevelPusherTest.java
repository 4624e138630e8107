/*
 * Checks that the language level of a module's Ruby SDK is passed down to the module's source
 * folders, and that files under them are reparsed at that level. The project starts with no Ruby
 * SDK, so the folder first reports the default level; the test then attaches an SDK with RUBY18 as
 * its effective level and asks the pusher to move from the default level to that one.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.file.Files;

import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyLanguageLevelPusherTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void levelOfTheModulesSdkIsPushedOntoItsFoldersAndTheirFilesReparsed() throws Exception {
    // The lib folder and its file are written before the launcher starts, so they already exist
    // when the project is opened.
    Files.writeString(new File(folder.newFolder("lib"), "a.rb").toPath(), "x = 1\n");
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final RubyLanguageLevelPusher pusher = RubyLanguageLevelPusher.getInstance();
      final VirtualFile lib = LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "lib"));
      // pushed when the project opened: no Ruby SDK yet
      assertEquals(LanguageLevel.DEFAULT, pusher.getLanguageLevelByFile(project, lib));

      final Module module = ModuleManager.getInstance(project).getModules()[0];
      // The SDK is built with RubySdkType's suggested home path, and its additional data uses that
      // same path.
      final ProjectJdkImpl sdk = new ProjectJdkImpl("ruby", RubySdkType.getInstance(), RubySdkType.getInstance().suggestHomePath(), null);
      sdk.setSdkAdditionalData(new RubySdkAdditionalData(sdk.getHomePath()));
      // The effective level is stored on the SDK before the SDK is attached, so the push below can
      // read RUBY18 from it.
      RubyLanguageLevelPusher.setEffectiveLanguageLevel(sdk, LanguageLevel.RUBY18);
      ModuleRootModificationUtil.setModuleSdk(module, sdk);
      // The file's PSI is taken before the push so the test can show that the push replaces it.
      final PsiFile before = PsiManager.getInstance(project).findFile(lib.findChild("a.rb"));
      pusher.pushLanguageLevelIfNeeded(LanguageLevel.DEFAULT, LanguageLevel.RUBY18, project);

      assertEquals(LanguageLevel.RUBY18, pusher.getLanguageLevelByFile(project, lib));
      // The old element still reports the new level.
      assertEquals(LanguageLevel.RUBY18, pusher.getLanguageLevelByElement(before));
      final PsiFile after = PsiManager.getInstance(project).findFile(lib.findChild("a.rb"));
      // The file is reparsed, so a new PSI file instance comes back.
      assertNotSame(before, after);
      assertEquals(LanguageLevel.RUBY18, ((RFileImpl)after).getLanguageLevel());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
