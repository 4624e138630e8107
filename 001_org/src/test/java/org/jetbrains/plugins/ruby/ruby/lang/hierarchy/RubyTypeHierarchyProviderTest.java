/*
 * Writes a file of four Ruby classes into the project folder, opens an editor on it and asks the
 * first registered type-hierarchy provider for the hierarchy at two caret positions. The data
 * context answers only the editor and PSI file keys. The hierarchy helper builds and activates a
 * browser for the provider's target. It then prints the type-hierarchy tree in preorder, one space
 * of indent per depth.
 */
package org.jetbrains.plugins.ruby.ruby.lang.hierarchy;

import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase;
import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class RubyTypeHierarchyProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theHierarchyOfTheClassAtTheCaret() throws Exception {
    final String text = "class Animal\nend\nclass Dog < Animal\n  def bark\n  end\nend\nclass Puppy < Dog\nend\nclass Cat < Animal\nend\n";
    // The file is written before the launcher starts, so it is in the project's base folder when
    // looked up.
    RubyTestHelper.write(folder.getRoot(), "animals.rb", text);
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final HierarchyProvider provider =
        (HierarchyProvider)launcher.getApplication().getExtensions("com.intellij.typeHierarchyProvider").get(0);
      final PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findChild("animals.rb"));
      final Editor editor = EditorFactory.getInstance().createEditor(((SingleRootFileViewProvider)file.getViewProvider()).getDocument(), launcher.getProject());
      final DataContext context = id -> CommonDataKeys.EDITOR.getName().equals(id) ? editor : CommonDataKeys.PSI_FILE.getName().equals(id) ? file : null;
      // The first occurrence is the name in class Animal, so Animal is the root with all three
      // subclasses under it.
      editor.getCaretModel().moveToOffset(text.indexOf("Animal"));
      assertEquals("Animal\n Dog\n  Puppy\n Cat\n", hierarchy(provider, context));
      // in Dog's body: its superclass above it
      editor.getCaretModel().moveToOffset(text.indexOf("bark"));
      // With the caret in bark the target is Dog. Animal is shown above it and Puppy below, while
      // Cat, a sibling of Dog, is left out.
      assertEquals("Animal\n Dog\n  Puppy\n", hierarchy(provider, context));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  private static String hierarchy(HierarchyProvider provider, DataContext context) {
    final PsiElement target = provider.getTarget(context);
    final HierarchyBrowser browser = provider.createHierarchyBrowser(target);
    provider.browserActivated(browser);
    final StringBuilder result = new StringBuilder();
    final DefaultMutableTreeNode root = (DefaultMutableTreeNode)((TypeHierarchyBrowserBase)browser).getTree(TypeHierarchyBrowserBase.TYPE_HIERARCHY_TYPE).getModel().getRoot();
    for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements(); ) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      // In the Dog case, Animal at level 0, Dog at 1 and Puppy at 2 print as "Animal", " Dog" and
      // "  Puppy".
      result.append(" ".repeat(node.getLevel())).append(node.getUserObject()).append('\n');
    }
    return result.toString();
  }
}
