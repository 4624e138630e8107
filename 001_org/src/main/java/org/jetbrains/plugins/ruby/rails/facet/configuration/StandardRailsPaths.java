/*
 * Builds the URLs of the standard Rails folders and files by appending fixed suffixes to the home
 * URL, without touching the file system. The instance getters chain on each other: layouts and
 * shared partials sit under views, views under app, and migrations under db. The static build*
 * methods take a raw home URL and do not normalize it, so they expect one without a trailing
 * slash.
 */
package org.jetbrains.plugins.ruby.rails.facet.configuration;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * URLs of the standard folders and files of a Rails application, all built from the URL of the
 * application's home folder. The folders need not exist.
 */
public class StandardRailsPaths {
  /**
   * Each constant starts with "/", so it is joined directly onto a home URL that must not end with
   * "/".
   */
  @NonNls private static final String APP = "/app";
  @NonNls private static final String CONFIG = "/config";
  @NonNls private static final String DB = "/db";
  @NonNls private static final String PUBLIC = "/public";
  @NonNls private static final String VENDOR = "/vendor";

  @NotNull private final String railsApplicationHomeURL;

  public StandardRailsPaths(@NotNull final String railsApplicationHomeURL) {
    // "file:///work/blog/" and "file:///work/blog" name the same home
    this.railsApplicationHomeURL = railsApplicationHomeURL.endsWith("/") && !railsApplicationHomeURL.endsWith(":///")
                                   ? railsApplicationHomeURL.substring(0, railsApplicationHomeURL.length() - 1)
                                   : railsApplicationHomeURL;
  }

  @NotNull
  public String getRailsApplicationHomeURL() {
    return railsApplicationHomeURL;
  }

  public String getAppRootURL() {
    return railsApplicationHomeURL + APP;
  }

  public String getControllerRootURL() {
    return getAppRootURL() + "/controllers";
  }

  public String getModelsRootURL() {
    return getAppRootURL() + "/models";
  }

  public String getHelpersRootURL() {
    return getAppRootURL() + "/helpers";
  }

  public String getMailersRootURL() {
    return getAppRootURL() + "/mailers";
  }

  public String getAppAssetsRootURL() {
    return getAppRootURL() + "/assets";
  }

  public String getViewsRootURL() {
    return getAppRootURL() + "/views";
  }

  public String getLayoutsRootURL() {
    return getViewsRootURL() + "/layouts";
  }

  public String getDefaultSharedPartialsRootURL() {
    return getViewsRootURL() + "/shared";
  }

  public String getConfigRootURL() {
    return railsApplicationHomeURL + CONFIG;
  }

  public String getInitializersRootUrl() {
    return getConfigRootURL() + "/initializers";
  }

  public String getDbRootURL() {
    // The db getters delegate to the static builders with the normalized home, so both routes give
    // the same URL.
    return buildDBFolderUrl(railsApplicationHomeURL);
  }

  public String getDbSchemaURL() {
    return buildDBSchemaUrl(railsApplicationHomeURL);
  }

  public String getDbSeedsURL() {
    return buildDBSeedsUrl(railsApplicationHomeURL);
  }

  public String getMigrationsRootURL() {
    return getDbRootURL() + "/migrate";
  }

  public String getPublicRootURL() {
    // Javascripts, stylesheets and images are built under public; app/assets comes only from
    // getAppAssetsRootURL.
    return railsApplicationHomeURL + PUBLIC;
  }

  public String getJavascriptsRootURL() {
    return getPublicRootURL() + "/javascripts";
  }

  public String getStylesheetsRootURL() {
    return getPublicRootURL() + "/stylesheets";
  }

  public String getImagesRootURL() {
    return getPublicRootURL() + "/images";
  }

  public String getVendorRootURL() {
    return railsApplicationHomeURL + VENDOR;
  }

  public String getPluginsRootURL() {
    return getVendorRootURL() + "/plugins";
  }

  public String getLibsRootURL() {
    return railsApplicationHomeURL + "/lib";
  }

  public String getTestsStdUnitRootURL() {
    return railsApplicationHomeURL + "/test";
  }

  public String getTestsSpecRootURL() {
    return railsApplicationHomeURL + "/spec";
  }

  public static String buildDBFolderUrl(@NotNull final String railsApplicationHomeURL) {
    return railsApplicationHomeURL + DB;
  }

  public static String buildDBSchemaUrl(@NotNull final String railsApplicationHomeURL) {
    return buildDBFolderUrl(railsApplicationHomeURL) + "/schema.rb";
  }

  public static String buildDBSeedsUrl(@NotNull final String railsApplicationHomeURL) {
    return buildDBFolderUrl(railsApplicationHomeURL) + "/seeds.rb";
  }

  public static String buildLogUrl(@NotNull final String railsApplicationHomeURL) {
    return railsApplicationHomeURL + "/log";
  }

  public static String buildApplicationRbUrl(@NotNull final String railsApplicationHomeURL) {
    return railsApplicationHomeURL + CONFIG + "/application.rb";
  }
}
