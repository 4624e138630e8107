/*
 * Checks that `RakeSymbolProvider` gives code in a file named `Rakefile` the scope of `Rake::DSL`,
 * and gives code with the same text in `build.rb` no scope. A `dsl.rb` defining that module is
 * written into the folder before the project opens, so the symbol can be resolved from project
 * sources.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.idea.Launcher;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RakeSymbolProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void codeOfRakeFilesIsLookedUpInRakeDsl() throws Exception {
    File home = folder.getRoot();
    // Only the empty module nesting is needed for `DSL` to resolve as a scope.
    Files.writeString(new File(home, "dsl.rb").toPath(), "module Rake\n  module DSL\n  end\nend\n");
    Launcher launcher = Launcher.start(home);
    try {
      RubySymbolProvider provider = null;
      // The loop keeps the last registered provider that is a `RakeSymbolProvider`.
      for (RubySymbolProvider extension : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
        if (extension instanceof RakeSymbolProvider) provider = extension;
      }
      assertNotNull(provider);
      PsiFileFactory factory = PsiFileFactory.getInstance(launcher.getProject());
      PsiFile rakefile = factory.createFileFromText("Rakefile", RubyLanguage.INSTANCE, "task :build do\nend\n");
      // Offset 1 falls inside `task`, on the first line of the Rakefile.
      Symbol scope = provider.getSymbolScope(rakefile.findElementAt(1));
      assertNotNull(scope);
      assertEquals("DSL", scope.getName());
      PsiFile script = factory.createFileFromText("build.rb", RubyLanguage.INSTANCE, "task :build do\nend\n");
      // Same text and offset in `build.rb` gives null, so the scope depends on the file name
      // alone.
      assertNull(provider.getSymbolScope(script.findElementAt(1)));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
