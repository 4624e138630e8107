package org.jetbrains.plugins.ruby.module;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.platform.DirectoryProjectConfigurator;
import org.jetbrains.plugins.ruby.console.IrbUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

public class RubySdkConfiguratorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 30000)
  public void openedFolderGetsRubyInterpreterAndModuleInheritsIt() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    DirectoryProjectConfigurator configurator = (DirectoryProjectConfigurator)
      launcher.getApplication().getExtensions("com.intellij.directoryProjectConfigurator").get(0);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ModuleRootModificationUtil.setModuleSdk(module, null);
    configurator.configureProject(launcher.getProject(), launcher.getProject().getBaseDir(), new Ref<Module>());
    assertTrue(ModuleRootManager.getInstance(module).isSdkInherited());
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    try {
      assertNotNull(sdk);
      assertSame(RubySdkType.getInstance(), sdk.getSdkType());
      assertTrue(sdk.getName(), sdk.getName().startsWith("ruby-" + sdk.getVersionString()));
      assertEquals(new File(sdk.getHomePath()).getParent() + "/irb", IrbUtil.getIRBExecutable(sdk));
    }
    finally {
      for (Sdk each : ProjectJdkTable.getInstance().getAllJdks()) ProjectJdkTable.getInstance().removeJdk(each);
      launcher.getApplication().dispose();
    }
  }
}
