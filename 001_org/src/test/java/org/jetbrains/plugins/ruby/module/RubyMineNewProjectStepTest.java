/*
 * Exercises the new-project wizard end to end. It starts an application in a temporary folder,
 * registers a Ruby SDK and finds the registered RubyMineNewProjectStep group. It then takes the
 * group's first child step, picks the SDK in that step's combo box and runs the step against a
 * fresh location. The checks are that the folder exists, that the second open project is rooted
 * there and that its project SDK is the very same instance. The finally removes the SDK and
 * disposes the application, so a failed assertion leaks neither into later tests.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;

import java.io.File;

import javax.swing.JComboBox;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RubyMineNewProjectStepTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theEmptyProjectStepCreatesAProjectWithTheChosenSdk() throws Exception {
    Launcher launcher = Launcher.start(folder.newFolder("current"));
    Sdk sdk = new ProjectJdkImpl("ruby-new-step", RubySdkType.getInstance(), "/usr/bin/ruby", "3.1");
    ProjectJdkTable.getInstance().addJdk(sdk);
    try {
      RubyMineNewProjectStep group = (RubyMineNewProjectStep)launcher.getApplication().getExtensions("actions").stream()
        .filter(a -> a instanceof RubyMineNewProjectStep).findFirst().get();
      // The first child has to be the empty-project step, and the next assertion pins that to
      // EmptyRubyProjectTemplate.
      ProjectSettingsStepBase step = (ProjectSettingsStepBase)group.getChildren(null)[0];
      assertTrue(step.getProjectGenerator() instanceof EmptyRubyProjectTemplate);
      RubyTestHelper.find(step.createPanel(), JComboBox.class, null).setSelectedItem(sdk);
      File location = new File(folder.getRoot(), "created");
      step.setLocation(location.getPath());
      step.actionPerformed(null);

      assertTrue(location.isDirectory());
      // Index 1 is used because the launcher's own project is open first, so the created project
      // is the second one.
      Project created = ProjectManager.getInstance().getOpenProjects()[1];
      assertEquals(location.getAbsolutePath(), created.getBasePath());
      assertSame(sdk, ProjectRootManager.getInstance(created).getProjectSdk());
    }
    finally {
      ProjectJdkTable.getInstance().removeJdk(sdk);
      launcher.getApplication().dispose();
    }
  }
}
