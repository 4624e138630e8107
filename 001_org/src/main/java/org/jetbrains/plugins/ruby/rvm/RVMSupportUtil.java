package org.jetbrains.plugins.ruby.rvm;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Interpreters that RVM installed (under RVM's "rubies" folder) and their gemsets. An SDK of a gemset is named
 * as RVM names it, the interpreter's name with "@" and the gemset ("ruby-2.1.0@rails4").
 */
public class RVMSupportUtil {
  @NonNls private static final String GEMSET_SEPARATOR = "@";
  @NonNls private static final String DEFAULT_GEMSET_PRESENTABLE_NAME = "[default]";
  @NonNls private static final String RVM_RUBIES = "/rubies/";
  @NonNls private static final String MRI_PREFIX = "ruby-";

  private RVMSupportUtil() {
  }

  public static boolean isRVMInterpreter(@Nullable final Sdk sdk) {
    final RubySdkAdditionalData data = getData(sdk);
    return data != null && data.getRvmSettings().isRvmSupportEnabled();
  }

  /**
   * The RVM gemset the SDK uses; null for an SDK that is not RVM's or uses no gemset.
   */
  @Nullable
  public static String getGemset(@Nullable final Sdk sdk) {
    final RubySdkAdditionalData data = getData(sdk);
    return data != null && isRVMInterpreter(sdk) ? data.getRVMGemsetName() : null;
  }

  /**
   * The SDK's gemset as shown to the user: its name, or "[default]" for an RVM interpreter that uses none.
   */
  @NotNull
  public static String getGemsetPresentableName(@Nullable final Sdk sdk) {
    final String gemset = getGemset(sdk);
    return gemset != null ? gemset : DEFAULT_GEMSET_PRESENTABLE_NAME;
  }

  /**
   * What the gemset adds to the name of its SDK.
   */
  @NotNull
  public static String getGemsetSuffix(@NotNull final String gemset) {
    return GEMSET_SEPARATOR + gemset;
  }

  /**
   * Whether the SDK is an RVM interpreter of MRI: RVM installs those as RVM_HOME/rubies/ruby-VERSION, other
   * implementations under their own names (jruby-, rbx-, ...).
   */
  public static boolean isMRIRubyRvmSdk(@Nullable final Sdk sdk) {
    if (!isRVMInterpreter(sdk) || sdk.getHomePath() == null) return false;
    final String path = FileUtil.toSystemIndependentName(sdk.getHomePath());
    final int rubies = path.lastIndexOf(RVM_RUBIES);
    return rubies >= 0 && path.startsWith(MRI_PREFIX, rubies + RVM_RUBIES.length());
  }

  @Nullable
  private static RubySdkAdditionalData getData(@Nullable final Sdk sdk) {
    if (!RubySdkType.isRubySdk(sdk)) return null;
    final SdkAdditionalData data = sdk.getSdkAdditionalData();
    if (data instanceof RubySdkAdditionalData) return (RubySdkAdditionalData)data;
    // an SDK set up without data describes its interpreter by its home alone
    return sdk.getHomePath() != null ? new RubySdkAdditionalData(sdk.getHomePath()) : null;
  }

  /**
   * The main gem home of an RVM interpreter (its gemset's, when it uses one): the folder above the first folder
   * of its installed gems. Null for an SDK that is not RVM's or has no gems folder.
   */
  @Nullable
  public static String determineMainGemRootPath(@Nullable final Sdk sdk) {
    if (!isRVMInterpreter(sdk)) return null;
    for (String url : GemManager.getInstance().getGemRootUrlsForSDK(sdk)) {
      final File gemHome = new File(VfsUtilCore.urlToPath(url)).getParentFile();
      if (gemHome != null) return FileUtil.toSystemIndependentName(gemHome.getPath());
    }
    return null;
  }

  /**
   * Whether the RVM interpreter leaves the gems of RVM's global gemset out of its gems.
   */
  public static boolean isGlobalGempathIgnored(@Nullable final Sdk sdk) {
    final RubySdkAdditionalData data = getData(sdk);
    return data != null && isRVMInterpreter(sdk) && data.isGlobalGemsetIgnored();
  }

  /**
   * Makes the RVM SDK ignore (or use) the gems of RVM's global gemset; its gems are asked for again.
   */
  public static void updateSdk(@Nullable final Sdk sdk, final boolean ignoreGlobalGempath) {
    final RubySdkAdditionalData data = getData(sdk);
    if (data == null || data.isGlobalGemsetIgnored() == ignoreGlobalGempath) return;
    data.setGlobalGemsetIgnored(ignoreGlobalGempath);
    if (sdk.getSdkAdditionalData() != data) {
      final SdkModificator modificator = sdk.getSdkModificator();
      modificator.setSdkAdditionalData(data);
      modificator.commitChanges();
    }
    GemManager.getInstance().refresh(sdk);
  }
}
