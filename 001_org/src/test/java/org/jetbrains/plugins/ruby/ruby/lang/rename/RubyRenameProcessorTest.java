/*
 * Three tests. The first two pick RubyRenameProcessor out of the registered
 * renamePsiElementProcessor extensions and call it directly. prepareRenaming adds the elements
 * renamed along into a map, and renameElement rewrites a definition plus the usages it is handed.
 * The third runs a full rename through RefactoringFactory, so the platform picks the processor and
 * searches usages across two files itself.
 */
package org.jetbrains.plugins.ruby.ruby.lang.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;

import java.io.File;
import java.util.Collection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Ruby rename processor as the launcher registers it: a method takes the methods of its name along,
 * a file named after its class takes the class.
 */
public class RubyRenameProcessorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void renamingAddsTheElementsRenamedWithIt() throws Exception {
    final File a = folder.newFile("foo_bar.rb");
    Files.writeString(a.toPath(), "class FooBar\n  def compute\n  end\nend\n");
    Files.writeString(folder.newFile("other.rb").toPath(), "class Other\n  def compute\n  end\nend\n");
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyRenameProcessor processor = null;
      // If several extensions match, the loop keeps the last RubyRenameProcessor.
      for (Object each : launcher.getApplication().getExtensions("com.intellij.renamePsiElementProcessor")) {
        if (each instanceof RubyRenameProcessor) processor = (RubyRenameProcessor)each;
      }
      final PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(a));
      final RMethod method = PsiTreeUtil.findChildOfType(file, RMethod.class);
      // canProcessElement accepts a class as well as methods.
      assertTrue(processor.canProcessElement(PsiTreeUtil.findChildOfType(file, RClass.class)));
      final Map<PsiElement, String> map = new HashMap<PsiElement, String>();
      processor.prepareRenaming(method, "evaluate", map);
      // The project holds two compute definitions, one per file, and the map ends with two
      // entries, each mapped to "evaluate".
      assertEquals(2, map.size());
      assertTrue(map.values().stream().allMatch("evaluate"::equals));

      map.clear();
      // The new file name baz_qux.rb loses its extension and is camel-cased into the class name:
      // baz_qux becomes BazQux.
      processor.prepareRenaming(file, "baz_qux.rb", map);
      assertEquals("BazQux", map.get(PsiTreeUtil.findChildOfType(file, RClass.class)));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void renamingAMethodRenamesItsDefinitionAndCall() throws Exception {
    final File a = folder.newFile("a.rb");
    Files.writeString(a.toPath(), "def foo\nend\nfoo\n");
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyRenameProcessor processor = null;
      for (Object each : launcher.getApplication().getExtensions("com.intellij.renamePsiElementProcessor")) {
        if (each instanceof RubyRenameProcessor) processor = (RubyRenameProcessor)each;
      }
      final PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(a));
      final RMethod method = PsiTreeUtil.findChildOfType(file, RMethod.class);
      assertTrue(processor.canProcessElement(method));
      // the call is found as the rename finds its usages
      final Collection<PsiReference> calls = ReferencesSearch.search(method).findAll();
      assertEquals(1, calls.size());
      // Only the single found reference, the bare foo on the last line, is handed over as a usage.
      processor.renameElement(method, "bar", new UsageInfo[]{new UsageInfo(calls.iterator().next())}, null);
      // The definition and the call are both renamed, and nothing else in the text changes.
      assertEquals("def bar\nend\nbar\n", file.getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void theHostsRenameRenamesTheMethodsUsesInEveryFile() throws Exception {
    final File a = folder.newFile("calc.rb");
    Files.writeString(a.toPath(), "class Calc\n  def compute\n    1\n  end\n  def run\n    self.compute + compute\n  end\nend\n");
    final File b = folder.newFile("other.rb");
    Files.writeString(b.toPath(), "class Other\n  def compute\n  end\nend\nCalc.new.compute\n");
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiManager manager = PsiManager.getInstance(launcher.getProject());
      final PsiFile file = manager.findFile(LocalFileSystem.getInstance().findFileByIoFile(a));
      // run() performs the whole refactoring: usage search, the processor's additions and the
      // writes.
      RefactoringFactory.getInstance(launcher.getProject()).createRename(PsiTreeUtil.findChildOfType(file, RMethod.class), "evaluate").run();
      // In calc.rb, both the call with the explicit self receiver and the bare compute call are
      // rewritten.
      assertEquals("class Calc\n  def evaluate\n    1\n  end\n  def run\n    self.evaluate + evaluate\n  end\nend\n", file.getText());
      // the processor renames the methods of that name along
      assertEquals("class Other\n  def evaluate\n  end\nend\nCalc.new.evaluate\n",
                   manager.findFile(LocalFileSystem.getInstance().findFileByIoFile(b)).getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
