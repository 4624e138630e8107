/*
 * Registers the gem facet kind. It gives the facet the type id "gem", a display name from the
 * bundle and the Rubygems icon, and builds a GemFacet around a GemFacetConfiguration. It allows
 * the facet only on module types that RModuleUtil treats as Ruby.
 */
package org.jetbrains.plugins.ruby.gem.application.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemFacetType extends FacetType<GemFacet, GemFacetConfiguration> {
  public static final FacetTypeId<GemFacet> ID = new FacetTypeId<GemFacet>("gem");

  public static GemFacetType getInstance() {
    // The constructor is private, so the single instance is the one the platform registered,
    // looked up by class.
    return findInstance(GemFacetType.class);
  }

  private GemFacetType() {
    // The null underlying type id means this facet attaches to the module directly rather than
    // under another facet.
    super(ID, "gem", RBundle.message("gem.project.generator.name"), null);
  }

  public GemFacetConfiguration createDefaultConfiguration() {
    return new GemFacetConfiguration();
  }

  public GemFacet createFacet(@NotNull final Module module, final String name,
                              @NotNull final GemFacetConfiguration configuration, @Nullable final Facet underlyingFacet) {
    return new GemFacet(this, module, name, configuration, underlyingFacet);
  }

  public boolean isSuitableModuleType(final ModuleType moduleType) {
    return RModuleUtil.getInstance().isRubyModuleType(moduleType);
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Rubygems;
  }
}
