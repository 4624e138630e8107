/*
 * Checks that the registered Rake structure view provider builds a tree for a file named Rakefile
 * and returns null for a plain Ruby file. The helper collect walks the built model depth-first and
 * flattens it into one line per node, indented two spaces for each level, so the whole tree
 * compares as a single string.
 */
package org.jetbrains.plugins.ruby.tasks.rake.structure;

import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RakeStructureViewProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Pre-order walk: each child is written before its own children. Only the first line of the
   * presentable text is kept, so a block shows as "namespace :db do" and not its whole body. For
   * example, desc at depth one gets the prefix "  ".
   */
  private static void collect(TreeElement element, String indent, List<String> out) {
    for (TreeElement child : element.getChildren()) {
      out.add(indent + child.getPresentation().getPresentableText().split("\n")[0]);
      collect(child, indent + "  ", out);
    }
  }

  @Test
  public void aRakefileShowsItsNamespacesDescriptionsAndTasks() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyFileStructureViewProvider provider = null;
      // The last matching extension is kept; assertNotNull below fails if none is registered.
      for (RubyFileStructureViewProvider extension : RubyFileStructureViewProvider.EP_NAME.getExtensions()) {
        if (extension instanceof RakeStructureViewProvider) provider = extension;
      }
      assertNotNull(provider);
      PsiFileFactory factory = PsiFileFactory.getInstance(launcher.getProject());
      RFile rakefile = (RFile)factory.createFileFromText("Rakefile", RubyLanguage.INSTANCE,
        "namespace :db do\n  desc 'Migrate'\n  task :migrate do\n  end\nend\ntask :default\n");
      List<String> names = new ArrayList<String>();
      // The structure view model is created with a null editor.
      collect(((TreeBasedStructureViewBuilder)provider.createStructureViewBuilder(rakefile)).createStructureViewModel(null).getRoot(),
              "", names);
      // desc and task :migrate are siblings under the namespace, and task :default sits at the top
      // level.
      assertEquals("[namespace :db do,   desc 'Migrate',   task :migrate do, task :default]", names.toString());
      // The text is a task call here too, yet a file named a.rb gets no builder.
      assertNull(provider.createStructureViewBuilder((RFile)factory.createFileFromText("a.rb", RubyLanguage.INSTANCE, "task :a\n")));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
