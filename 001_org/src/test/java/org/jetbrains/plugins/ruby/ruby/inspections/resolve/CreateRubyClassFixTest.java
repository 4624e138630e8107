/*
 * Writes a Ruby file that uses an undefined class into a temporary folder and starts the launcher
 * on that folder. It then applies the class-creating fix directly and checks that an empty class
 * is appended after the existing code. Project and application are disposed in finally.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.idea.Launcher;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class CreateRubyClassFixTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void emptyClassIsAddedAtTheEndOfTheFile() throws Exception {
    final File io = folder.newFile("models.rb");
    Files.write(io.toPath(), "x = Foo.new\n".getBytes());
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(io);
      // The descriptor is null, so the fix works only from the name and file it was built with.
      new CreateRubyClassFix("Foo", file).applyFix(launcher.getProject(), null);
      assertEquals("x = Foo.new\nclass Foo\nend", PsiManager.getInstance(launcher.getProject()).findFile(file).getText().trim());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
