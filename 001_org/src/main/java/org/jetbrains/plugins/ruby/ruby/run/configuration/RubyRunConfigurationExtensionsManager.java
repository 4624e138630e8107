/*
 * Sends each template, newly created configuration and editor group to every extension registered
 * under the Ruby run configuration extension point, in the extension list's order. The manager has
 * no state of its own, so one shared instance serves all callers.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;

import org.jetbrains.annotations.NotNull;

/**
 * Hands Ruby run configurations to the registered run configuration extensions.
 */
public class RubyRunConfigurationExtensionsManager {
  public static final ExtensionPointName<RubyRunConfigurationExtension> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.runConfigurationExtension");
  /**
   * Shared by all callers of getInstance.
   */
  private static final RubyRunConfigurationExtensionsManager INSTANCE = new RubyRunConfigurationExtensionsManager();

  @NotNull
  public static RubyRunConfigurationExtensionsManager getInstance() {
    return INSTANCE;
  }

  public void extendTemplateConfiguration(@NotNull final AbstractRubyRunConfiguration configuration) {
    // Each extension sets its own defaults in turn, so a later one can overwrite what an earlier
    // one set.
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      extension.extendTemplateConfiguration(configuration);
    }
  }

  /**
   * Adds the extensions' editors to the group of the configuration's editors.
   */
  public <T extends AbstractRubyRunConfiguration> void appendEditors(@NotNull final T configuration,
                                                                     @NotNull final SettingsEditorGroup<T> group) {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      final SettingsEditor<T> editor = extension.createEditor(configuration);
      // Extensions that return no editor add no tab; the others appear under their getEditorTitle,
      // which is empty unless overridden.
      if (editor != null) {
        group.addEditor(extension.getEditorTitle(), editor);
      }
    }
  }

  public void extendCreatedConfiguration(@NotNull final AbstractRubyRunConfiguration configuration, @NotNull final Location location) {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      extension.extendCreatedConfiguration(configuration, location);
    }
  }
}
