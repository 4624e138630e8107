/*
 * Checks the registered RSpec structure view provider on a spec with a describe group, a before
 * hook, a nested context, a skipped xit example and an example whose body is only pending. Through
 * collect, the model's tree is flattened into indented first lines, first under one filter and
 * then under another while a stub owner reports the list view grouper as active. A file named
 * calc.rb gets no builder.
 */
package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.newStructureView.TreeActionsOwner;
import com.intellij.ide.util.treeView.smartTree.Filter;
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

public class RSpecStructureViewProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A hidden child is skipped together with its whole subtree, because the recursion runs only for
   * visible children; with a null filter every node is kept.
   */
  private static void collect(TreeElement element, Filter filter, String indent, List<String> out) {
    for (TreeElement child : element.getChildren()) {
      if (filter != null && !filter.isVisible(child)) continue;
      out.add(indent + child.getPresentation().getPresentableText().split("\n")[0]);
      collect(child, filter, indent + "  ", out);
    }
  }

  @Test
  public void aSpecShowsItsGroupsExamplesAndHooks() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyFileStructureViewProvider provider = null;
      // The last matching extension is kept, and there is no null check, so a missing registration
      // fails later with a NullPointerException.
      for (RubyFileStructureViewProvider extension : RubyFileStructureViewProvider.EP_NAME.getExtensions()) {
        if (extension instanceof RSpecStructureViewProvider) provider = extension;
      }
      RFile spec = (RFile)PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("calc_spec.rb", RubyLanguage.INSTANCE,
        "describe Calc do\n  before do\n  end\n  context \"adding\" do\n    it \"sums\" do\n    end\n    xit \"overflows\" do\n    end\n  end\n  it \"divides\" do\n    pending\n  end\nend\n");
      // The model is cast to RSpecStructureViewModel to reach its filters and its tree actions
      // owner.
      RSpecStructureViewModel model = (RSpecStructureViewModel)((TreeBasedStructureViewBuilder)provider.createStructureViewBuilder(spec))
        .createStructureViewModel(null);
      List<String> names = new ArrayList<String>();
      // Under filters[0] the before hook is missing from the output, while groups, it and xit
      // examples, and the example with a pending body all remain.
      collect(model.getRoot(), model.getFilters()[0], "", names);
      assertEquals("[describe Calc do,   context \"adding\" do,     it \"sums\" do,     xit \"overflows\" do,   it \"divides\" do]",
                   names.toString());
      // the pending filter hides the example without a body; the list view leaves the nested group out
      final boolean[] listView = {true};
      // The stub ignores setActionActive and reports only LIST_VIEW_GROUPER as active while
      // listView[0] holds; the one-element array gives the anonymous class a flag it can read.
      model.setTreeActionsOwner(new TreeActionsOwner() {
        public void setActionActive(String name, boolean state) {
        }

        public boolean isActionActive(String name) {
          return listView[0] && RSpecStructureViewModel.LIST_VIEW_GROUPER.equals(name);
        }
      });
      names.clear();
      collect(model.getRoot(), model.getFilters()[2], "", names);
      // Every entry has no indentation, so each listed element is a direct child of the root in
      // list view. Both groups and the pending-only divides example are absent.
      assertEquals("[before do, it \"sums\" do, xit \"overflows\" do]", names.toString());
      // A file named calc.rb gets a null builder.
      assertNull(provider.createStructureViewBuilder((RFile)PsiFileFactory.getInstance(launcher.getProject())
        .createFileFromText("calc.rb", RubyLanguage.INSTANCE, "x = 1\n")));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
