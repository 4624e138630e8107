/*
 * Checks the Ruby project structure page against a project opened from a temporary folder. With no
 * Ruby SDK on the module, the page shows no tabs. With one, it shows three tabs. Editing the load
 * path list in the second tab makes the page modified, and `apply()` copies the list into the
 * module's per-module settings.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;

import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RubyProjectStructureConfigurableTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theRubyModuleGetsTabsAndTheLoadPathTabAppliesToItsSettings() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      assertTrue(launcher.getApplication().getExtensions("com.intellij.projectConfigurable").stream()
                   .anyMatch(c -> c instanceof RubyProjectStructureConfigurable));
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      // the opened folder got this machine's Ruby: the module is taken without it first
      ModuleRootModificationUtil.setModuleSdk(module, null);
      // Without a Ruby SDK on the module, the component is a tabbed pane with no tabs.
      assertEquals(0, ((JTabbedPane)new RubyProjectStructureConfigurable(launcher.getProject()).createComponent()).getTabCount());

      ModuleRootModificationUtil.setModuleSdk(module, new ProjectJdkImpl("ruby-3.1", RubySdkType.getInstance(), "/usr/bin/ruby", "3.1"));
      RubyProjectStructureConfigurable configurable = new RubyProjectStructureConfigurable(launcher.getProject());
      JTabbedPane tabs = (JTabbedPane)configurable.createComponent();
      // With a Ruby SDK set, there are three tabs, and index 1 is "Load Path".
      assertEquals(3, tabs.getTabCount());
      assertEquals("Load Path", tabs.getTitleAt(1));
      ((DefaultListModel)RubyTestHelper.find(tabs.getComponentAt(1), JList.class, null).getModel()).addElement("/work/lib");
      assertTrue(configurable.isModified());
      configurable.apply();
      // After `apply()` the module's load paths are exactly the one entry added, and the page no
      // longer reports changes.
      assertEquals(Collections.singletonList("/work/lib"), RSupportPerModuleSettings.getInstance(module).getLoadPaths());
      assertFalse(configurable.isModified());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
