/*
 * Checks that the Ruby PSI manager raises its modification count on tree changes, but tells its
 * out-of-code-block watchers only about a change outside a method body. A file with two methods is
 * written before the launcher starts, so the project finds it on disk. One statement inside the
 * first method is deleted, then the whole second method.
 */
package org.jetbrains.plugins.ruby.ruby;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RubyPsiManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void onlyChangesOutsideCodeBlocksReachTheWatchers() throws Exception {
    Files.writeString(new File(folder.getRoot(), "shop.rb").toPath(), "class Shop\n  def open\n    x = 1\n    x\n  end\n  def close\n  end\nend\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyPsiManager manager = RubyPsiManager.getInstance(launcher.getProject());
      List<PsiElement> changed = new ArrayList<PsiElement>();
      // The watcher is registered before any edit so it can see both, and each notification
      // appends its element to the list.
      manager.addOutOfCodeBlockChangeWatcher(changed::add);
      RFile file = (RFile) PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findChild("shop.rb"));
      List<RMethod> methods = new ArrayList<RMethod>(PsiTreeUtil.findChildrenOfType(file, RMethod.class));

      for (RIdentifier identifier : PsiTreeUtil.findChildrenOfType(methods.get(0), RIdentifier.class)) {
        if (identifier.getText().equals("x")) {
          // The parent of the first x is deleted, a change that stays within the body of open.
          identifier.getParent().delete();
          break;
        }
      }
      long count = manager.getModificationCount();
      assertTrue(count > 0);
      assertTrue(changed.isEmpty());
      // Removing a whole method is a change outside any code block, so exactly one watcher call
      // follows and the count rises again.
      methods.get(1).delete();
      assertEquals(1, changed.size());
      assertTrue(manager.getModificationCount() > count);
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
