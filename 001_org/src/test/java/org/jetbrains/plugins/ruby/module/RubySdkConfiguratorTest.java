/*
 * Opening a plain folder has to give a module whose SDK is inherited from the project and resolves
 * to a Ruby SDK. That SDK must look complete: its name starts with "ruby-" plus its version
 * string, irb sits beside its home path, and it carries Ruby additional data. One project-level
 * and one module-level settings page are each created, reset and applied, and each must preselect
 * that SDK and keep it as the project SDK. The test never registers an SDK itself, so the finally
 * removes every registered SDK and disposes the application.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.console.IrbUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.settings.NewRubyIdeSdkConfigurable;
import org.jetbrains.plugins.ruby.settings.RbenvGemsetsNewRubyIdeSdkConfigurable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JList;
import java.io.File;

import static org.junit.Assert.*;

public class RubySdkConfiguratorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The timeout bounds startup, which for an opened folder includes the configurator setting up an
   * interpreter.
   */
  @Test(timeout = 30000)
  public void openedFolderGetsRubyInterpreterAndModuleInheritsIt() throws Exception {
    // opened as a new project, the folder is set up by the registered configurator
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    assertTrue(ModuleRootManager.getInstance(module).isSdkInherited());
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    try {
      assertNotNull(sdk);
      assertSame(RubySdkType.getInstance(), sdk.getSdkType());
      assertTrue(sdk.getName(), sdk.getName().startsWith("ruby-" + sdk.getVersionString()));
      // Worked example: a home path of /usr/bin/ruby gives /usr/bin/irb as the expected
      // executable.
      assertEquals(new File(sdk.getHomePath()).getParent() + "/irb", IrbUtil.getIRBExecutable(sdk));

      // a full Ruby SDK: both settings pages list it and apply it
      assertTrue(sdk.getSdkAdditionalData() instanceof RubySdkAdditionalData);
      for (Configurable page : new Configurable[]{new NewRubyIdeSdkConfigurable(launcher.getProject()), new RbenvGemsetsNewRubyIdeSdkConfigurable(module)}) {
        JList list = RubyTestHelper.find(page.createComponent(), JList.class, null);
        page.reset();
        // The page's class name is the assertion message, so a failure shows which of the two
        // pages did not select the SDK.
        assertSame(page.getClass().getName(), sdk, list.getSelectedValue());
        page.apply();
        // Apply must leave the project SDK on that same instance, whichever page applied it.
        assertSame(sdk, ProjectRootManager.getInstance(launcher.getProject()).getProjectSdk());
      }
    }
    finally {
      // Removing each registered SDK keeps the SDK that startup created out of the global table
      // seen by later tests in the same JVM.
      for (Sdk each : ProjectJdkTable.getInstance().getAllJdks()) ProjectJdkTable.getInstance().removeJdk(each);
      launcher.getApplication().dispose();
    }
  }
}
