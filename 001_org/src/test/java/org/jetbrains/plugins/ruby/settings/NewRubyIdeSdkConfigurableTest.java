/*
 * Checks the project settings page for Ruby SDKs. After a reset its list selects the project's
 * SDK, and choosing another SDK marks the page modified. Apply gives the new SDK to both the
 * project and the default project. The Remove button takes the selected SDK out of the global
 * table at once, and a reset brings it back and selects it again. The finally block removes both
 * SDKs and disposes the application.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class NewRubyIdeSdkConfigurableTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Builds a Ruby SDK with version 2.7.0 whose additional data holds the same home; callers add it
   * to the table themselves.
   */
  static ProjectJdkImpl rubySdk(String name, String home) {
    ProjectJdkImpl sdk = new ProjectJdkImpl(name, RubySdkType.getInstance(), home, "2.7.0");
    sdk.setSdkAdditionalData(new RubySdkAdditionalData(home));
    return sdk;
  }

  @Test
  public void applyGivesTheProjectTheChosenSdkAndResetTakesBackARemoval() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    Project project = launcher.getProject();
    Sdk first = rubySdk("ruby-first", "/opt/first/bin/ruby");
    Sdk second = rubySdk("ruby-second", "/opt/second/bin/ruby");
    ProjectJdkTable.getInstance().addJdk(first);
    ProjectJdkTable.getInstance().addJdk(second);
    try {
      ProjectRootManager.getInstance(project).setProjectSdk(first);
      // The first registered project configurable of this class; get() throws if none is
      // registered.
      NewRubyIdeSdkConfigurable configurable = (NewRubyIdeSdkConfigurable)launcher.getApplication()
        .getExtensions("com.intellij.projectConfigurable").stream().filter(c -> c instanceof NewRubyIdeSdkConfigurable).findFirst().get();
      // The component is created before reset, so the list exists when reset fills it.
      Component panel = configurable.createComponent();
      configurable.reset();
      // With null text, this takes the first JList found in the panel.
      JList sdkList = RubyTestHelper.find(panel, JList.class, null);
      assertSame(first, sdkList.getSelectedValue());
      assertFalse(configurable.isModified());

      sdkList.setSelectedValue(second, false);
      assertTrue(configurable.isModified());
      configurable.apply();
      assertSame(second, ProjectRootManager.getInstance(project).getProjectSdk());
      // Apply also sets the default project's SDK, not only this project's.
      assertSame(second, ProjectRootManager.getInstance(ProjectManager.getInstance().getDefaultProject()).getProjectSdk());
      assertFalse(configurable.isModified());

      // Clicks the button with the text Remove, which removes the selected SDK, here second.
      RubyTestHelper.find(panel, AbstractButton.class, "Remove").doClick();
      // The SDK is already out of the global table before any apply, and the page counts this as a
      // change.
      assertFalse(Arrays.asList(ProjectJdkTable.getInstance().getAllJdks()).contains(second));
      assertTrue(configurable.isModified());
      configurable.reset();
      // Reset undoes the removal and selects the restored SDK again.
      assertTrue(Arrays.asList(ProjectJdkTable.getInstance().getAllJdks()).contains(second));
      assertSame(second, sdkList.getSelectedValue());
    }
    finally {
      ProjectJdkTable.getInstance().removeJdk(first);
      ProjectJdkTable.getInstance().removeJdk(second);
      launcher.getApplication().dispose();
    }
  }
}
