/*
 * Holds application-wide settings for a wizard (database name, two flags and template names),
 * which the platform persists to rubysettings.xml under the application config directory. The
 * platform serializes the public fields of the object that getState returns and copies stored
 * values back in through loadState. getInstance looks the component up as a service.
 */
package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "RailsApplicationSettings",
  storages = {
    @Storage(
      file = "$APP_CONFIG$/rubysettings.xml")
    })
public class RailsApplicationSettings implements PersistentStateComponent<RailsApplicationSettings> {
  @Nullable
  public String wizardRailsFacetPreconfigureDBName = null;

  public boolean wizardRailsFacetPreconfigureSkipTUnitFiles = false;

  public boolean wizardRailsFacetGenerateEngine = false;

  @NotNull
  public String[] wizardRailsFacetTemplates = ArrayUtil.EMPTY_STRING_ARRAY;

  public RailsApplicationSettings() {
  }

  public static RailsApplicationSettings getInstance() {
    return ServiceManager.getService(RailsApplicationSettings.class);
  }

  public RailsApplicationSettings getState() {
    // Returning this lets the platform serialize these public fields directly.
    return this;
  }

  public void loadState(@NotNull final RailsApplicationSettings settings) {
    // The name is copied even when it is null, so a stored null clears it.
    wizardRailsFacetPreconfigureDBName = settings.wizardRailsFacetPreconfigureDBName;
    wizardRailsFacetPreconfigureSkipTUnitFiles = settings.wizardRailsFacetPreconfigureSkipTUnitFiles;
    wizardRailsFacetGenerateEngine = settings.wizardRailsFacetGenerateEngine;
    // A null array from stored state is skipped, so the current array, empty by default, is kept.
    if (settings.wizardRailsFacetTemplates != null) {
      wizardRailsFacetTemplates = settings.wizardRailsFacetTemplates;
    }
  }
}
