/*
 * Checks that a Ruby SDK's settings page picks up the gems bin folder stored on the SDK when
 * reset. It then checks that the page reports a change when the stored folder is changed on the
 * SDK behind it, and that a reset clears that change.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.idea.Launcher;
import com.intellij.openapi.projectRoots.AdditionalDataConfigurable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RubySdkConfigurableTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theSdkPageShowsTheGemsBinFolderAndSeesItChanged() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubySdkType type = RubySdkType.getInstance();
      Sdk sdk = new ProjectJdkImpl("ruby-page", type, type.suggestHomePath(), null);
      type.getSdkAdditionalData(sdk);
      type.setGemsBinDirectory(sdk, folder.getRoot().getPath());
      AdditionalDataConfigurable configurable = type.createAdditionalDataConfigurable(null, sdk.getSdkModificator());
      configurable.setSdk(sdk);
      // Reset loads the page from the SDK, so right after it the page matches the stored folder
      // and is not modified.
      configurable.reset();
      assertNotNull(configurable.createComponent());
      assertFalse(configurable.isModified());

      // Changed on the SDK rather than on the page, so the page now differs from what it last
      // loaded.
      type.setGemsBinDirectory(sdk, "/elsewhere");
      assertTrue(configurable.isModified());
      configurable.reset();
      assertFalse(configurable.isModified());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
