package org.jetbrains.plugins.ruby.tasks.capistrano;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Capistrano, the deployment tool: its "cap" executable as the capistrano gem of an SDK installs it.
 */
public class CapistranoUtil {
  @NonNls private static final String CAPISTRANO_GEM = "capistrano";
  @NonNls private static final String CAP = "cap";

  private CapistranoUtil() {
  }

  /**
   * The cap script of the SDK's capistrano gem (from the gem's folder, else the SDK's gems bin folder); null when
   * there is no SDK or the gem is not installed.
   */
  @Nullable
  public static String getCapistranoExecutable(@Nullable final Sdk sdk, @Nullable final Module module) {
    if (!RubySdkType.isRubySdk(sdk)) return null;
    final String fromGem = PreLoadUtil.findGemExecutable(sdk, CAPISTRANO_GEM, CAP);
    if (fromGem != null) return fromGem;
    final File inBin = new File(RubySdkType.getInstance().getGemsBinDirectory(sdk), CAP);
    return inBin.isFile() ? inBin.getPath() : null;
  }
}
