/*
 * Builds the structure view for a Ruby file through the registered PsiStructureViewFactory and
 * checks the shape of its tree. The names helper renders the tree as one nested string, so a
 * single assertion covers every level. The test then asks the model which nodes are always leaves.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.idea.Launcher;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyStructureViewFactoryTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes the element's name, followed by its children's names in parentheses separated by
   * spaces, recursively. A node with no children is just its name, so A with the single child m
   * gives "A(m)". Every node's value must be an RPsiElement.
   */
  private static String names(StructureViewTreeElement element) {
    final StringBuilder result = new StringBuilder(((RPsiElement)element.getValue()).getName());
    final StructureViewTreeElement[] children = (StructureViewTreeElement[])element.getChildren();
    if (children.length > 0) {
      result.append('(');
      for (int i = 0; i < children.length; i++) {
        result.append(i > 0 ? " " : "").append(names(children[i]));
      }
      result.append(')');
    }
    return result.toString();
  }

  @Test
  public void classesModulesAndMethodsNestedAsDeclared() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      PsiStructureViewFactory factory = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.lang.psiStructureViewFactory")) {
        // If several extensions match, the last RubyStructureViewFactory is kept.
        if (extension instanceof RubyStructureViewFactory) factory = (PsiStructureViewFactory)extension;
      }
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("s.rb", RubyLanguage.INSTANCE,
        "require 'x'\nmodule M\n  class A < B\n    def m\n      x = 1\n    end\n    attr_reader :y\n  end\nend\nif c\n  def top; end\nend\n");
      final StructureViewModel model =
        ((TreeBasedStructureViewBuilder)factory.getStructureViewBuilder(file)).createStructureViewModel(null);
      final StructureViewTreeElement root = model.getRoot();
      // The require, the local x = 1, attr_reader :y and the if get no nodes of their own. def top
      // inside the if still appears at the top level, after M.
      assertEquals("s.rb(M(A(m)) top)", names(root));
      // Index 1 of the root's children is top, the method, and index 0 is module M.
      final StructureViewTreeElement method = (StructureViewTreeElement)root.getChildren()[1];
      assertFalse(((StructureViewModel.ElementInfoProvider)model).isAlwaysLeaf((StructureViewTreeElement)root.getChildren()[0]));
      // Module M may have children, so it is not always a leaf. The method top is.
      assertTrue(((StructureViewModel.ElementInfoProvider)model).isAlwaysLeaf(method));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
