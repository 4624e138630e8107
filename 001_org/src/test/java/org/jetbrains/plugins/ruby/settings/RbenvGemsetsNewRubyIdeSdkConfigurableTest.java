/*
 * Checks the rbenv gemset settings page at both project level and module level, against a project
 * opened from a temporary folder. Two SDKs share one interpreter path and differ only in the
 * gemset name stored in their additional data. Marking an SDK goes through the panel's list and
 * its "Mark the SDK" button, and `apply()` then stores the result. For a module, the result is the
 * gemset name written to a file while the module SDK is left alone. For the project page, the
 * result is the project SDK. Both SDKs go into the global SDK table and are removed again in
 * `finally`.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;

import java.awt.Component;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.jetbrains.plugins.ruby.RubyTestHelper.find;
import static org.jetbrains.plugins.ruby.settings.NewRubyIdeSdkConfigurableTest.rubySdk;
import static org.junit.Assert.*;

public class RbenvGemsetsNewRubyIdeSdkConfigurableTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aMarkedGemsetIsWrittenToTheModulesGemsetsFile() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    // The rbenv root is `RBENV_ROOT` when set, otherwise `.rbenv` under the user's home. For
    // example, a home of `/home/u` gives `/home/u/.rbenv/versions/2.1.0/bin/ruby` as the
    // interpreter.
    String rbenvRoot = System.getenv("RBENV_ROOT") != null ? System.getenv("RBENV_ROOT") : System.getProperty("user.home") + "/.rbenv";
    String home = rbenvRoot + "/versions/2.1.0/bin/ruby";
    ProjectJdkImpl root = rubySdk("rbenv 2.1.0", home);
    // Same home as `root`. The only differences are the SDK name and the gemset name set on the
    // next line, so any marking tells the two apart by gemset alone.
    ProjectJdkImpl gemset = rubySdk("rbenv 2.1.0@web", home);
    ((RubySdkAdditionalData)gemset.getSdkAdditionalData()).setRVMGemsetName("web");
    // Both SDKs are registered in the SDK table so the page's list can offer them. The `finally`
    // block takes them out again.
    ProjectJdkTable.getInstance().addJdk(root);
    ProjectJdkTable.getInstance().addJdk(gemset);
    try {
      // the registered page, opened right after the start, shows the SDK the folder was set up with
      RbenvGemsetsNewRubyIdeSdkConfigurable registered = (RbenvGemsetsNewRubyIdeSdkConfigurable)launcher.getApplication()
        .getExtensions("com.intellij.projectConfigurable").stream().filter(c -> c instanceof RbenvGemsetsNewRubyIdeSdkConfigurable)
        .findFirst().get();
      Component projectPanel = registered.createComponent();
      registered.reset();
      // Right after start, the project page shows the project's current SDK as marked, with
      // nothing pending.
      assertTrue(registered.isMarked(ProjectRootManager.getInstance(launcher.getProject()).getProjectSdk()));
      assertFalse(registered.isModified());
      // Applying with no change must be harmless before the module part of the test begins.
      registered.apply();
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      ModuleRootModificationUtil.setModuleSdk(module, root);
      // A configurable built for one module reads its marked SDK from that module. With the module
      // SDK set to `root` on the previous line, `root` is the one marked.
      RbenvGemsetsNewRubyIdeSdkConfigurable configurable = new RbenvGemsetsNewRubyIdeSdkConfigurable(module);
      Component panel = configurable.createComponent();
      assertTrue(configurable.isMarked(root));
      assertFalse(configurable.isModified());

      find(panel, JList.class, null).setSelectedValue(gemset, false);
      // Clicking the button marks whichever SDK is selected in the list, here `gemset`, and leaves
      // the page modified until `apply()`.
      find(panel, AbstractButton.class, "Mark the SDK").doClick();
      assertTrue(configurable.isMarked(gemset));
      assertTrue(configurable.isModified());
      configurable.apply();
      // Applying writes only the gemset name, followed by a newline, to `.rbenv-gemsets` in the
      // folder.
      assertEquals("web\n", FileUtil.loadFile(new File(folder.getRoot(), ".rbenv-gemsets")));
      // The module SDK is not switched to the gemset SDK; it stays `root`.
      assertSame(root, ModuleRootManager.getInstance(module).getSdk());
      assertFalse(configurable.isModified());
      // A fresh configurable for the same module finds `gemset` marked, so the mark is read back
      // from what `apply()` stored.
      assertTrue(new RbenvGemsetsNewRubyIdeSdkConfigurable(module).isMarked(gemset));

      // the registered page is the project's: the SDK marked there becomes the project's
      registered.reset();
      find(projectPanel, JList.class, null).setSelectedValue(root, false);
      find(projectPanel, AbstractButton.class, "Mark the SDK").doClick();
      assertTrue(registered.isMarked(root));
      registered.apply();
      // On the project page, the marked SDK is applied as the project SDK itself.
      assertSame(root, ProjectRootManager.getInstance(launcher.getProject()).getProjectSdk());
    }
    finally {
      ProjectJdkTable.getInstance().removeJdk(root);
      ProjectJdkTable.getInstance().removeJdk(gemset);
      launcher.getApplication().dispose();
    }
  }
}
