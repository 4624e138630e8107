package org.jetbrains.plugins.ruby.gem.application.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks a module as a gem's source: the module holds a .gemspec from which the gem is built.
 */
public class GemFacet extends Facet<GemFacetConfiguration> {
  public GemFacet(@NotNull final FacetType facetType, @NotNull final Module module, final String name,
                  @NotNull final GemFacetConfiguration configuration, @Nullable final Facet underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  @Nullable
  public static GemFacet getInstance(@NotNull final Module module) {
    return FacetManager.getInstance(module).getFacetByType(GemFacetType.ID);
  }
}
