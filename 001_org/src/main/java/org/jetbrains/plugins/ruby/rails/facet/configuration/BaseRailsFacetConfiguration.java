package org.jetbrains.plugins.ruby.rails.facet.configuration;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.util.JDOMExternalizerUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Settings of a Rails facet: where the Rails application of the module lives.
 */
public class BaseRailsFacetConfiguration implements FacetConfiguration {
  @NonNls private static final String APPLICATION_HOME_FIELD = "RAILS_APPLICATION_HOME_URL";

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

  /**
   * The Rails facet has no settings of its own to edit.
   */
  public FacetEditorTab[] createEditorTabs(final FacetEditorContext editorContext, final FacetValidatorsManager validatorsManager) {
    return new FacetEditorTab[0];
  }

  public void readExternal(final Element element) {
    final String homeUrl = JDOMExternalizerUtil.readField(element, APPLICATION_HOME_FIELD);
    paths = homeUrl != null ? new StandardRailsPaths(homeUrl) : null;
  }

  public void writeExternal(final Element element) {
    if (paths != null) {
      JDOMExternalizerUtil.writeField(element, APPLICATION_HOME_FIELD, paths.getRailsApplicationHomeURL());
    }
  }
}
