/*
 * Exercises three project caches on plain Ruby files: a.rb requires b and defines A::B with a
 * method m, b.rb defines X::B, c.rb defines C. FQNCache looks up a class by its qualified path,
 * RubySymbolsLookupCache remembers names not found and must drop them after an edit, and
 * FileRequireCache orders classes so that those of required files come first. setUp starts the
 * Launcher and keeps its project; tearDown disposes project, then application.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.cache;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import static org.junit.Assert.*;

public class RubyPsiModificationCachesTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;
  private Project myProject;

  @Before
  public void setUp() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "a.rb", "require 'b'\nmodule A\n  class B\n    def m\n    end\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "b.rb", "module X\n  class B\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "c.rb", "class C\nend\n");
    myLauncher = Launcher.start(folder.getRoot());
    myProject = myLauncher.getProject();
  }

  @After
  public void tearDown() {
    myProject.dispose();
    myLauncher.getApplication().dispose();
  }

  @Test
  public void qualifiedNameLookupKeepsTheClassOfThatPath() {
    // Looking up the path A, B gives a pair; the first collection must be empty and the second
    // must hold one container from a.rb, not X::B from b.rb.
    Pair<Collection<RContainer>, Collection<RContainer>> found =
      FQNCache.getInstance(myProject).get(myProject, Types.MODULE_OR_CLASS, Arrays.asList("A", "B"));
    assertTrue(found.first.isEmpty());
    assertEquals(1, found.second.size());
    assertEquals("a.rb", found.second.iterator().next().getContainingFile().getName());
  }

  @Test
  public void aChangeOutsideCodeBlocksForgetsTheNamesNotFound() {
    RFile file = file("a.rb");
    // The scope context of class B in a.rb is the symbol the not-found entry is keyed under,
    // together with file, context and name.
    Symbol symbol = SymbolUtil.getScopeContext(PsiTreeUtil.findChildrenOfType(file, RClass.class).iterator().next());
    RubySymbolsLookupCache cache = RubySymbolsLookupCache.getInstance(myProject);
    cache.registerNotFoundName(file, symbol, Context.INSTANCE, "missing");
    assertTrue(cache.isNotFound(file, symbol, Context.INSTANCE, "missing"));
    // Deleting method m changes the PSI of a.rb; afterwards the entry must no longer be reported,
    // so a cached miss does not outlive the edit.
    PsiTreeUtil.findChildrenOfType(file, RMethod.class).iterator().next().delete();
    assertFalse(cache.isNotFound(file, symbol, Context.INSTANCE, "missing"));
  }

  @Test
  public void requiredFilesComeBeforeOthers() {
    // The comparator comes from the files processed starting at a.rb, which requires b.
    Comparator<RClass> order = FileRequireCache.getInstance(myProject).getProcessedFilesMap(file("a.rb")).getComparator();
    RClass required = PsiTreeUtil.findChildrenOfType(file("b.rb"), RClass.class).iterator().next();
    RClass other = PsiTreeUtil.findChildrenOfType(file("c.rb"), RClass.class).iterator().next();
    // A negative result puts X::B from the required b.rb before C from c.rb, and the reversed call
    // must be positive, so the order is checked both ways.
    assertTrue(order.compare(required, other) < 0);
    assertTrue(order.compare(other, required) > 0);
  }

  private RFile file(String path) {
    // The cast expects a Ruby file at the path.
    return (RFile) PsiManager.getInstance(myProject).findFile(myProject.getBaseDir().findFileByRelativePath(path));
  }
}
