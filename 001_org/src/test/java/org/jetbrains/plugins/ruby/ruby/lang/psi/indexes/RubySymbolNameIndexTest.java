/*
 * Checks the symbol name index and the top-level index over aliases, constants and a global in
 * files on disk. The first test also checks that an index lookup reflects a file rewritten on disk
 * after the project opened. The second separates constants declared at the top level from those
 * declared inside a class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubySymbolNameIndexTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aliasesOfTheProjectsRubyFilesAreFoundByName() throws Exception {
    final File lib = folder.newFolder("lib");
    Files.write(new File(lib, "a.rb").toPath(),
                "alias :shout :puts\nclass Foo\n  alias whisper puts\nend\n".getBytes(StandardCharsets.UTF_8));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final GlobalSearchScope scope = GlobalSearchScope.allScope(project);
      // Both alias forms are indexed under their new name: the symbol form :shout :puts at the top
      // level and the bare form whisper puts inside Foo.
      final Collection<RPsiElement> shout = RubySymbolNameIndex.find(project, "shout", scope);
      assertEquals(1, shout.size());
      assertEquals("puts", ((RAliasStatement)shout.iterator().next()).getOldName());
      assertEquals(1, RubySymbolNameIndex.find(project, "whisper", scope).size());
      assertEquals(1, RubyTopLevelIndex.find(project, "shout", scope).size());

      // After the rewrite, the modification time is moved two seconds ahead so that the new
      // content cannot share the first write's timestamp. The lookups then find yell and no longer
      // find shout.
      Files.write(new File(lib, "a.rb").toPath(), "alias yell puts\n".getBytes(StandardCharsets.UTF_8));
      new File(lib, "a.rb").setLastModified(System.currentTimeMillis() + 2000);
      assertEquals(0, RubySymbolNameIndex.find(project, "shout", scope).size());
      assertEquals(1, RubySymbolNameIndex.find(project, "yell", scope).size());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void declaredConstantsAreFoundThroughTheirStubs() throws Exception {
    Files.write(new File(folder.getRoot(), "c.rb").toPath(),
                "MAX = 3\nclass Foo\n  LIMIT = MAX\nend\n$count = 0\n".getBytes(StandardCharsets.UTF_8));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final GlobalSearchScope scope = GlobalSearchScope.allScope(project);
      final Collection<RPsiElement> max = RubySymbolNameIndex.find(project, "MAX", scope);
      assertEquals(1, max.size());
      final RConstant constant = (RConstant)max.iterator().next();
      assertTrue(constant.isDeclaration());
      // c.rb lies at the folder root, so its load path includes the project's base directory.
      assertTrue(((RFile)constant.getContainingFile()).getLoadPath().contains(project.getBaseDir()));
      assertEquals(1, RubyTopLevelIndex.find(project, "MAX", scope).size());
      // LIMIT is declared inside Foo, so it is found by name but is absent from the top-level
      // index.
      assertEquals(1, RubySymbolNameIndex.find(project, "LIMIT", scope).size());
      assertEquals(0, RubyTopLevelIndex.find(project, "LIMIT", scope).size());
      // The top-level index is keyed by "$count" with its sigil, while getName returns "count"
      // without it.
      assertEquals("count", ((RGlobalVariable)RubyTopLevelIndex.find(project, "$count", scope).iterator().next()).getName());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
