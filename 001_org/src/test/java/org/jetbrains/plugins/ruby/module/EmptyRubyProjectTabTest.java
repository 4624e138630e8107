/*
 * Checks that an SDK added to the global table appears in the combo box of the empty Ruby project
 * tab, and that selecting it becomes the SDK of the tab's settings holder. The combo box is filled
 * by createSettingsPanel, so that call comes before the items are read.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.idea.Launcher;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import org.jetbrains.plugins.ruby.RubyProjectSettings;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class EmptyRubyProjectTabTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theChosenRubySdkBecomesTheProjectsSdk() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    Sdk sdk = new ProjectJdkImpl("ruby-new-project", RubySdkType.getInstance(), RubySdkType.getInstance().suggestHomePath(), null);
    // The returned additional data is not kept.
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    ProjectJdkTable.getInstance().addJdk(sdk);
    try {
      EmptyRubyProjectTab tab = new EmptyRubyProjectTab();
      RubyProjectSettings settings = new RubyProjectSettings();
      assertNotNull(tab.createSettingsPanel(settings));
      boolean listed = false;
      // Compares by identity, so the exact SDK instance must be listed.
      for (int i = 0; i < tab.sdkComboBox.getItemCount(); i++) listed |= tab.sdkComboBox.getItemAt(i) == sdk;
      assertTrue(listed);
      tab.sdkComboBox.setSelectedItem(sdk);
      assertSame(sdk, tab.getSettingsHolder().getSdk());
    }
    finally {
      // The SDK is removed, then the project and the application are disposed, in that order, even
      // when an assertion fails.
      ProjectJdkTable.getInstance().removeJdk(sdk);
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
