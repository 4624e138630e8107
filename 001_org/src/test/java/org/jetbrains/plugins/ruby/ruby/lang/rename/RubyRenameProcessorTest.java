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
      for (Object each : launcher.getApplication().getExtensions("com.intellij.renamePsiElementProcessor")) {
        if (each instanceof RubyRenameProcessor) processor = (RubyRenameProcessor)each;
      }
      final PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(a));
      final RMethod method = PsiTreeUtil.findChildOfType(file, RMethod.class);
      assertTrue(processor.canProcessElement(PsiTreeUtil.findChildOfType(file, RClass.class)));
      final Map<PsiElement, String> map = new HashMap<PsiElement, String>();
      processor.prepareRenaming(method, "evaluate", map);
      assertEquals(2, map.size());
      assertTrue(map.values().stream().allMatch("evaluate"::equals));

      map.clear();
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
      processor.renameElement(method, "bar", new UsageInfo[]{new UsageInfo(calls.iterator().next())}, null);
      assertEquals("def bar\nend\nbar\n", file.getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
