package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

/**
 * Interpreters that rbenv installed (under RBENV_ROOT, by default ~/.rbenv, in versions/) and their gemsets (the
 * rbenv-gemset plug-in): an SDK of a gemset is an rbenv interpreter whose data names the gemset.
 */
public class RbenvGemsetManager {
  @NonNls private static final String RBENV_ROOT_VARIABLE = "RBENV_ROOT";
  @NonNls private static final String VERSIONS_FOLDER = "versions";
  @NonNls private static final String SHIMS_FOLDER = "shims";

  public static RbenvGemsetManager getInstance() {
    return ServiceManager.getService(RbenvGemsetManager.class);
  }

  /**
   * rbenv's folder: RBENV_ROOT, else ~/.rbenv.
   */
  @NotNull
  protected File getRbenvRoot() {
    final String root = System.getenv(RBENV_ROOT_VARIABLE);
    return StringUtil.isEmpty(root) ? new File(System.getProperty("user.home"), ".rbenv") : new File(root);
  }

  /**
   * The path of rbenv's shim of the command, which runs it with the interpreter rbenv chooses; null when rbenv has
   * no such shim.
   */
  @Nullable
  public String getShimsCommandPath(@NotNull final String command) {
    final File shim = new File(new File(getRbenvRoot(), SHIMS_FOLDER), command);
    return shim.isFile() ? shim.getPath() : null;
  }

  /**
   * Whether the SDK's interpreter is one rbenv installed.
   */
  public boolean isRbenvSdk(@Nullable final Sdk sdk) {
    final String home = sdk != null ? sdk.getHomePath() : null;
    if (home == null) return false;
    final String versions = FileUtil.toSystemIndependentName(new File(getRbenvRoot(), VERSIONS_FOLDER).getPath()) + "/";
    return FileUtil.toSystemIndependentName(home).startsWith(versions);
  }

  /**
   * The gemset of an SDK of an rbenv gemset; null for any other SDK.
   */
  @Nullable
  public String getRbenvGemset(@Nullable final Sdk sdk) {
    if (!isRbenvSdk(sdk) || !(sdk.getSdkAdditionalData() instanceof RubySdkAdditionalData)) return null;
    return ((RubySdkAdditionalData)sdk.getSdkAdditionalData()).getRVMGemsetName();
  }

  public boolean isGemsetSdk(@Nullable final Sdk sdk) {
    return getRbenvGemset(sdk) != null;
  }
}
