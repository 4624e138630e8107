/*
 * Rails facet of a Ruby module, holding a configuration with the application's paths. When the
 * configuration has no paths, the constructor fills them in from the module's first content root,
 * and leaves them null when the module has no roots. getInstance finds the facet through
 * FacetManager by ID. getProjectName reads config/application.rb and returns the first module name
 * declared there. The nested Type creates facets and accepts only Ruby module types.
 */
package org.jetbrains.plugins.ruby.rails.facet.versions;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.configuration.BaseRailsFacetConfiguration;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Rails support of a module. Its configuration names the Rails application's home folder, by
 * default the module's first content root.
 */
public class BaseRailsFacet extends Facet<BaseRailsFacetConfiguration> {
  /**
   * getInstance looks the facet up by this ID; the string id below is passed to the type's
   * constructor along with it.
   */
  public static final FacetTypeId<BaseRailsFacet> ID = new FacetTypeId<BaseRailsFacet>("rails");
  @NonNls public static final String FACET_TYPE_STRING_ID = "ruby_on_rails";
  /**
   * One shared type instance is passed to every facet and returned by getFacetType.
   */
  private static final FacetType<BaseRailsFacet, BaseRailsFacetConfiguration> TYPE = new Type();
  /**
   * The application module declared in config/application.rb, e.g. "module Blog".
   */
  private static final Pattern APPLICATION_MODULE = Pattern.compile("^\\s*module\\s+([A-Z]\\w*(?:::[A-Z]\\w*)*)", Pattern.MULTILINE);

  public BaseRailsFacet(@NotNull final Module module, final String name,
                        @NotNull final BaseRailsFacetConfiguration configuration) {
    super(TYPE, module, name, configuration, null);
    // Paths are null for a default configuration, or when readExternal found no home field.
    if (configuration.getPaths() == null) {
      final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
      // With no content roots the paths stay null, and then getProjectName and the RailsFacetUtil
      // getters return null.
      if (roots.length > 0) {
        configuration.setPaths(new StandardRailsPaths(roots[0].getUrl()));
      }
    }
  }

  @NotNull
  public static FacetType<BaseRailsFacet, BaseRailsFacetConfiguration> getFacetType() {
    return TYPE;
  }

  @Nullable
  public static BaseRailsFacet getInstance(@NotNull final Module module) {
    final FacetManager facetManager = FacetManager.getInstance(module);
    return facetManager != null ? facetManager.getFacetByType(ID) : null;
  }

  /**
   * The name of the application's Ruby module in config/application.rb (Rails 3 and newer);
   * null when the file is missing or declares no module.
   */
  @Nullable
  public String getProjectName() {
    final StandardRailsPaths paths = getConfiguration().getPaths();
    if (paths == null) return null;
    final VirtualFile applicationRb =
      VirtualFileManager.getInstance().findFileByUrl(StandardRailsPaths.buildApplicationRbUrl(paths.getRailsApplicationHomeURL()));
    // A missing file, or a folder named application.rb, means there is no name.
    if (applicationRb == null || applicationRb.isDirectory()) return null;
    try {
      // The whole file is decoded as UTF-8. MULTILINE lets ^ match at each line start, so the
      // first line that begins (after any spaces) with "module" wins: "module Blog" gives "Blog"
      // and "module Admin::Blog" gives "Admin::Blog". A name in lowercase does not match.
      final Matcher matcher = APPLICATION_MODULE.matcher(new String(applicationRb.contentsToByteArray(), StandardCharsets.UTF_8));
      return matcher.find() ? matcher.group(1) : null;
    }
    catch (IOException e) {
      // A read failure is treated as if the file declared no module.
      return null;
    }
  }

  /**
   * Registered as a facet type, so that modules that declare a Rails facet get it.
   */
  public static class Type extends FacetType<BaseRailsFacet, BaseRailsFacetConfiguration> {
    public Type() {
      super(ID, FACET_TYPE_STRING_ID, "Ruby on Rails", null);
    }

    @Override
    public BaseRailsFacetConfiguration createDefaultConfiguration() {
      return new BaseRailsFacetConfiguration();
    }

    @Override
    public BaseRailsFacet createFacet(final Module module, final String name,
                                      final BaseRailsFacetConfiguration configuration, final Facet underlyingFacet) {
      // underlyingFacet is not used; the facet is built from the module, name and configuration
      // only.
      return new BaseRailsFacet(module, name, configuration);
    }

    @Override
    public boolean isSuitableModuleType(final ModuleType moduleType) {
      // Decides which module types can take a Rails facet: the Ruby ones only.
      return RModuleUtil.getInstance().isRubyModuleType(moduleType);
    }
  }
}
