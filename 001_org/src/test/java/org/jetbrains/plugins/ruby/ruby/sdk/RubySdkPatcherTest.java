/*
 * The first test runs the patcher twice over a Ruby SDK and waits for each run to finish. The SDK
 * must end with exactly one class root, the stubs folder for its language level. The second test
 * checks that a module's gem requirements come from its Gemfile only while the module has a Ruby
 * SDK. They are empty without one and fill in once an SDK is set after the project has opened.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.idea.Launcher;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class RubySdkPatcherTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void theSdkGetsTheStubsOfItsLanguageLevelAsARootOnce() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    String rubyHome = RubySdkType.getInstance().suggestHomePath();
    Sdk sdk = new ProjectJdkImpl("ruby-patched", RubySdkType.getInstance(), rubyHome, null);
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    ProjectJdkTable.getInstance().addJdk(sdk);
    // the plug-in ships the stubs beside its classes; here beside the test's
    RubyUtil.addScriptBasePathForClass(RubySdkPatcherTest.class);
    // The folder name comes from the SDK's language level; it is created when missing and deleted
    // in finally.
    File stubs = new File(new File(RubySdkPatcherTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                          RubySdkUtil.getStubsFolder(sdk));
    assertTrue(stubs.isDirectory() || stubs.mkdirs());
    try {
      assertNotNull(RubySdkPatcher.getInstance(launcher.getProject()));
      // Two runs check that a second run does not add the stubs root again.
      for (int i = 0; i < 2; i++) {
        final CountDownLatch done = new CountDownLatch(1);
        RubySdkPatcher.prepareGemRootsAndRefresh(launcher.getProject(), Collections.singleton(sdk), done::countDown,
                                                 ModalityState.defaultModalityState());
        // Each run must call its callback within 30 seconds, or the test fails.
        assertTrue(done.await(30, TimeUnit.SECONDS));
      }
      List<String> roots = new ArrayList<String>();
      for (VirtualFile root : sdk.getRootProvider().getFiles(OrderRootType.CLASSES)) roots.add(root.getPath());
      // Exactly one class root is allowed, and it must be the stubs folder.
      assertEquals(Collections.singletonList(stubs.getPath()), roots);
    }
    finally {
      stubs.delete();
      ProjectJdkTable.getInstance().removeJdk(sdk);
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test(timeout = 60000)
  public void theModulesGemRequirementsFollowItsSdkSetAfterTheProjectOpened() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "Gemfile", "gem 'rake'\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = RubyTestHelper.module(launcher);
    GemRequirementsHolder holder = GemRequirementsHolder.getInstance(module);
    Sdk sdk = null;
    try {
      // the opened folder got this machine's Ruby: the module is taken without it first
      ModuleRootModificationUtil.setModuleSdk(module, null);
      assertTrue(holder.getRequirements().isEmpty());
      // the patcher listens once its open-time task is done
      while (holder.getRequirements().isEmpty()) {
        if (sdk != null) ProjectJdkTable.getInstance().removeJdk(sdk);
        sdk = RubyTestHelper.addRubySdk(launcher);
        Thread.sleep(100);
      }
      Set<String> names = new TreeSet<String>();
      for (GemDependency dependency : holder.getRequirements()) names.add(dependency.getName());
      // The TreeSet sorts the names; bundler is expected too, though the Gemfile lists only rake.
      assertEquals("[bundler, rake]", names.toString());
      // Taking the SDK away again must empty the requirements.
      ModuleRootModificationUtil.setModuleSdk(module, null);
      assertTrue(holder.getRequirements().isEmpty());
    }
    finally {
      RubyTestHelper.dispose(launcher, sdk);
    }
  }
}
