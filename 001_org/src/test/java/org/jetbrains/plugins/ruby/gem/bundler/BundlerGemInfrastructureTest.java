package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.idea.Launcher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertNotNull;

public class BundlerGemInfrastructureTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 10000)
  public void savesDocumentsFromAPooledThread() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    BundlerGemInfrastructure infrastructure = BundlerGemInfrastructure.getInstance();
    assertNotNull(infrastructure);
    launcher.getApplication().executeOnPooledThread(infrastructure::saveAllDocuments).get();
    launcher.getApplication().dispose();
  }
}
