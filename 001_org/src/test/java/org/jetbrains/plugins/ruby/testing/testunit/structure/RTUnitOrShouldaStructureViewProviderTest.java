/*
 * Checks that RTUnitOrShouldaStructureViewProvider gives a test file a Shoulda structure view and
 * gives a plain script none. It builds the model for a test case mixing a context, a `should`
 * block and a `test_` method. It then flattens the tree into indented lines to compare its shape.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.testing.shoulda.structure.ShouldaStructureViewModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RTUnitOrShouldaStructureViewProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Walks the tree depth-first and adds two spaces of indent per level, so the list shows nesting
   * as well as order.
   */
  private static void collect(TreeElement element, String indent, List<String> out) {
    for (TreeElement child : element.getChildren()) {
      // Only the first line of each presentable text is kept.
      out.add(indent + child.getPresentation().getPresentableText().split("\n")[0]);
      collect(child, indent + "  ", out);
    }
  }

  @Test
  public void aTestFileShowsItsContextsAndExamples() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyFileStructureViewProvider provider = null;
      // Picks this provider out of every registered Ruby structure view provider.
      for (RubyFileStructureViewProvider extension : RubyFileStructureViewProvider.EP_NAME.getExtensions()) {
        if (extension instanceof RTUnitOrShouldaStructureViewProvider) provider = extension;
      }
      PsiFileFactory factory = PsiFileFactory.getInstance(launcher.getProject());
      RFile testFile = (RFile)factory.createFileFromText("calc_test.rb", RubyLanguage.INSTANCE,
        "class CalcTest < Test::Unit::TestCase\n  context \"adding\" do\n    should \"sum\" do\n    end\n  end\n  def test_sub\n  end\nend\n");
      // no SDK: the Shoulda view
      StructureViewModel model = ((TreeBasedStructureViewBuilder)provider.createStructureViewBuilder(testFile)).createStructureViewModel(null);
      assertTrue(model instanceof ShouldaStructureViewModel);
      List<String> names = new ArrayList<String>();
      collect(model.getRoot(), "", names);
      // The `should` block sits under its context, while `test_sub` is a sibling of the context
      // under the class.
      assertEquals("[CalcTest,   context \"adding\" do,     should \"sum\" do,   test_sub]", names.toString());
      // A file with no test code gets no builder from this provider.
      assertNull(provider.createStructureViewBuilder((RFile)factory.createFileFromText("calc.rb", RubyLanguage.INSTANCE, "x = 1\n")));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
