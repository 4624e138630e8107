/*
 * Checks how the SDK usage collector keys its counts. An SDK that carries RVM gemset data is
 * counted under `ruby-3.1.2` rather than its own name. An SDK whose name only contains `@`,
 * without gemset data, is counted under its full name. The module SDK is swapped between the two
 * cases.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.idea.Launcher;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collections;

import static org.junit.Assert.*;

public class RubySdkUsageCollectorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void countsRvmGemsetSdksUnderTheirInterpreter() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      ModuleUsageCollector collector = (ModuleUsageCollector)launcher.getApplication()
        .getExtensions("com.intellij.statistics.usagesCollector").stream().filter(c -> c instanceof RubySdkUsageCollector).findFirst().get();
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      String interpreter = "/home/me/.rvm/rubies/ruby-3.1.2/bin/ruby";
      ProjectJdkImpl sdk = new ProjectJdkImpl("ruby-3.1.2@web", RubySdkType.getInstance(), interpreter, "3.1.2");
      // The additional data carries the interpreter path and the gemset name `web`. Here the name
      // comes from the data, not from the `@web` in the SDK name.
      RubySdkAdditionalData data = new RubySdkAdditionalData(interpreter);
      data.setRVMGemsetName("web");
      sdk.setSdkAdditionalData(data);
      ModuleRootModificationUtil.setModuleSdk(module, sdk);
      // The count is keyed `ruby-3.1.2`, not the SDK name `ruby-3.1.2@web`.
      assertEquals(Collections.singleton(new UsageDescriptor("ruby-3.1.2", 1)), collector.getProjectUsages(launcher.getProject()));

      // This SDK has no additional data set, so nothing marks it as a gemset.
      ModuleRootModificationUtil.setModuleSdk(module, new ProjectJdkImpl("ruby-3.1@web", RubySdkType.getInstance(), "/usr/bin/ruby", "3.1"));
      // Without gemset data, the key is the SDK name unchanged, `@web` included.
      assertEquals(Collections.singleton(new UsageDescriptor("ruby-3.1@web", 1)), collector.getProjectUsages(launcher.getProject()));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
