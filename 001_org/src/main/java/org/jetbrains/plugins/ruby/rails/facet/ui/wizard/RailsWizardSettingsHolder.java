/*
 * Holds the choices a Rails project wizard collects on top of the inherited Ruby project settings:
 * application directory, database name, Rails version, template, JavaScript library, and engine
 * and test-file flags. Most members are plain fields that the wizard sets and reads. The one piece
 * of logic is setSdk, which fills in a Rails version from the SDK's installed rails gems when none
 * was set. Instances come from createDefaultConf, because the constructor is protected.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyProjectSettings;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

public class RailsWizardSettingsHolder extends RubyProjectSettings {
  public enum Generate {NEW, NOT}

  private String railsApplicationHomeDirRelativePath;
  private String dbNameToPreconfigure;
  private String railsVersion;
  private String railsTemplate;
  private boolean skipTestUnitFiles;
  private boolean generateEngine;
  private String javaScriptLibrary;

  protected RailsWizardSettingsHolder() {
  }

  public boolean shouldSkipTestUnitFiles() {
    return skipTestUnitFiles;
  }

  public void setSkipTestUnitFiles(boolean skipTestUnitFiles) {
    this.skipTestUnitFiles = skipTestUnitFiles;
  }

  public void setJavaScriptLibrary(String library) {
    javaScriptLibrary = library;
  }

  public String getJavaScriptLibrary() {
    return javaScriptLibrary;
  }

  public boolean isGenerateEngine() {
    return generateEngine;
  }

  public void setGenerateEngine(boolean generateEngine) {
    this.generateEngine = generateEngine;
  }

  public static RailsWizardSettingsHolder createDefaultConf() {
    return new RailsWizardSettingsHolder();
  }

  @Nullable
  public String getDBNameToPreconfigure() {
    return dbNameToPreconfigure;
  }

  public void setDBNameToPreconfigure(@Nullable final String dbNameToPreconfigure) {
    this.dbNameToPreconfigure = dbNameToPreconfigure;
  }

  public String getRailsVersion() {
    return railsVersion;
  }

  public void setRailsVersion(@Nullable final String railsVersion) {
    this.railsVersion = railsVersion;
  }

  public String getRailsTemplate() {
    return railsTemplate;
  }

  public void setRailsTemplate(@Nullable final String railsTemplate) {
    this.railsTemplate = railsTemplate;
  }

  @Nullable
  public String getRailsApplicationHomeDirRelativePath() {
    return railsApplicationHomeDirRelativePath;
  }

  public void setRailsApplicationHomeDirRelativePath(@Nullable final String railsApplicationHomeDirRelativePath) {
    this.railsApplicationHomeDirRelativePath = railsApplicationHomeDirRelativePath;
  }

  @Override
  public void setSdk(@Nullable Sdk sdk) {
    // A version is only derived when an SDK is given and no version is set yet, so calling
    // setRailsVersion before setSdk keeps the explicit value.
    if (sdk != null && railsVersion == null) {
      //noinspection ConstantConditions
      final List<GemInfo> railsGems = GemManager.getInstance().getAllGems(sdk, "rails");
      // This local shadows the field. It keeps the highest version among rails gems that
      // shouldWarnRailsVersion does not flag; for example, unflagged gems 2.3.5 and 3.0.0 give
      // 3.0.0. If no gem qualifies, the field is set to null.
      String railsVersion = null;
      for (GemInfo gemInfo : railsGems) {
        final String version = gemInfo.getVersion();
        if (!RailsUtil.shouldWarnRailsVersion(version) && VersionComparatorUtil.compare(version, railsVersion) > 0) {
          railsVersion = version;
        }
      }

      this.railsVersion = railsVersion;
    }
    // The superclass receives the SDK in every case, including null, after any version has been
    // chosen.
    super.setSdk(sdk);
  }
}
