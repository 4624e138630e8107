/*
 * Registers argument definitions for Rails helper methods so that file names in asset tag helpers
 * and render calls can be resolved and completed. registerParamDefs repeats each definition under
 * every owner class listed, and assetRef builds the shared asset argument.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;

/**
 * Declares the argument shapes of the Rails methods whose arguments name files of the application:
 * the asset tag helpers name assets, render names views.
 */
public class RailsParamDefProvider extends NewBaseParamDefProvider {
  /**
   * Where Rails (2 to 4) and Sprockets define render and the asset tag helpers.
   */
  @NonNls private static final String[] RENDER_OWNERS = {"ActionController::Base", "ActionView::Base", "AbstractController::Rendering",
    "ActionController::Rendering", "ActionView::Helpers::RenderingHelper"};
  @NonNls private static final String[] ASSET_TAG_OWNERS = {"ActionView::Helpers::AssetTagHelper", "Sprockets::Helpers::RailsHelper",
    "Sprockets::Rails::Helper"};

  @Override
  protected void registerParamDefs() {
    // The same three definitions go under each owner, so a call matches whichever of these classes
    // it resolves to.
    for (String owner : ASSET_TAG_OWNERS) {
      // The script and style sheet tags wrap the asset reference in array(...); image_tag below
      // passes it without one.
      paramDef(owner, "javascript_include_tag",
               array(assetRef("getJavascriptsRootURL", "inspection.paramdef.javascript.warning", AssetsGroup.JAVASCRIPTS)), mayBe(hash(nil())));
      paramDef(owner, "stylesheet_link_tag",
               array(assetRef("getStylesheetsRootURL", "inspection.paramdef.stylesheet.warning", AssetsGroup.STYLESHEETS)), mayBe(hash(nil())));
      paramDef(owner, "image_tag", assetRef("getImagesRootURL", "inspection.paramdef.image.warning", AssetsGroup.IMAGES), mayBe(hash(nil())));
    }
    for (String owner : RENDER_OWNERS) {
      // ViewRefParam(true) puts "_" before the name when resolving, so :partial => 'form' finds
      // _form.html.erb, while :action and :template look for the name as written.
      paramDef(owner, "render", mayBe(nil()), hash(nil()).add(s("partial"), new ViewRefParam(true))
                                                   .add(s("action"), new ViewRefParam(false))
                                                   .add(s("template"), new ViewRefParam(false)));
    }
  }

  /**
   * Wraps an AssetRefParam in either(..., null); the getter is given by its name as a string, and
   * the group tells which kind of asset the argument names.
   */
  private static ParamDefExpressionConvertable assetRef(final String stdPathGetter, final String messageKey, final AssetsGroup group) {
    return either(new AssetRefParam(stdPathGetter, messageKey, group), null);
  }
}
