/*
 * Checks that the Sinatra symbol provider gives code in a file that requires `sinatra` the `MIXED`
 * access context, and gives other code a different one. Two small Ruby files are written into the
 * folder before the project opens. The provider is looked up among the `rubySymbolProvider`
 * extensions, and the file helper resolves files by name under the project's base directory.
 */
package org.jetbrains.plugins.ruby.sinatra;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class SinatraSymbolProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void codeOfASinatraAppRunsInSinatraBase() throws Exception {
    Files.write(new File(folder.getRoot(), "app.rb").toPath(), "require 'sinatra'\nget '/' do\n  'hi'\nend\n".getBytes());
    Files.write(new File(folder.getRoot(), "lib.rb").toPath(), "require 'json'\nputs 1\n".getBytes());
    Launcher launcher = Launcher.start(folder.getRoot());
    SinatraSymbolProvider provider = null;
    // The loop keeps the last extension that is a `SinatraSymbolProvider`. It stays null if there
    // is none, which the next assertion catches.
    for (Object extension : launcher.getApplication().getExtensions("org.jetbrains.plugins.ruby.rubySymbolProvider")) {
      if (extension instanceof SinatraSymbolProvider) provider = (SinatraSymbolProvider) extension;
    }
    assertNotNull(provider);
    // The first line of `app.rb` is 18 characters including its newline. Offset 20 therefore falls
    // inside `get`, the route call of the Sinatra app.
    assertEquals(Context.MIXED, provider.getAccessContext(file(launcher, "app.rb").findElementAt(20)));
    // The first line of `lib.rb` is 15 characters, so offset 16 falls inside `puts`, in a file
    // that requires `json` and not `sinatra`.
    assertNotEquals(Context.MIXED, provider.getAccessContext(file(launcher, "lib.rb").findElementAt(16)));
    launcher.getApplication().dispose();
  }

  private static PsiFile file(Launcher launcher, String name) {
    return PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findChild(name));
  }
}
