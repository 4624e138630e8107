/*
 * Offers an empty project in the new project wizard. createPeer builds the settings panel of an
 * EmptyRubyProjectTab on fresh RubyProjectSettings. The peer returns the tab's settings holder as
 * its settings. generateProject then only sets the project SDK from those settings.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyProjectSettings;

/**
 * The empty Ruby project: a project folder whose SDK is the Ruby SDK chosen in the {@link EmptyRubyProjectTab}.
 */
public class EmptyRubyProjectTemplate extends WebProjectTemplate<RubyProjectSettings> {
  @Override
  public String getName() {
    return "Empty project";
  }

  @Override
  public ProjectGeneratorPeer<RubyProjectSettings> createPeer() {
    // The tab is shared by both methods of the returned peer, so getSettings reads from the same
    // tab whose panel is shown.
    final EmptyRubyProjectTab tab = new EmptyRubyProjectTab();
    final JComponent component = tab.createSettingsPanel(new RubyProjectSettings());
    return new ProjectGeneratorPeer<RubyProjectSettings>() {
      @Override
      public JComponent getComponent() {
        return component;
      }

      @Override
      public RubyProjectSettings getSettings() {
        // Read each time it is called, not captured when the peer is built.
        return tab.getSettingsHolder();
      }
    };
  }

  /**
   * Without a chosen SDK the project is left as it was opened.
   */
  @Override
  public void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @Nullable RubyProjectSettings settings,
                              @NotNull Module module) {
    // Null settings and settings without an SDK are handled alike; baseDir and module are not
    // used.
    final Sdk sdk = settings != null ? settings.getSdk() : null;
    if (sdk != null) {
      SdkConfigurationUtil.setDirectoryProjectSdk(project, sdk);
    }
  }
}
