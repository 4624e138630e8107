package org.jetbrains.plugins.ruby.rails.facet.configuration;

import com.intellij.facet.FacetConfiguration;

import org.jetbrains.annotations.Nullable;

/**
 * Settings of a Rails facet: where the Rails application of the module lives.
 */
public class BaseRailsFacetConfiguration implements FacetConfiguration {
  @Nullable private StandardRailsPaths paths;

  /**
   * Null until the facet is attached to a module.
   */
  @Nullable
  public StandardRailsPaths getPaths() {
    return paths;
  }

  public void setPaths(@Nullable final StandardRailsPaths paths) {
    this.paths = paths;
  }
}
