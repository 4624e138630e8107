/*
 * Looks up installed gems by name, by optional version or by dependency requirement, from a
 * module's gems or an SDK's gems. Each lookup ends in the criteria-based findGem, which scans the
 * collection and keeps the matching gem whose version compares highest. Name matching needs an
 * equal name and, when a version is given, an equal version string, plus a valid gem. Dependency
 * matching is left to GemDependency.isSatisfied. findGemEx tries the module's gems first and falls
 * back to the module's Ruby SDK only when BundlerUtil finds no gem file for the module.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.Function;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class GemSearchUtil {
  private GemSearchUtil() {
  }

  /**
   * A null gemVersion matches any version, so only the name decides.
   */
  public static boolean hasSameNameAndVersion(final String gemName, final @Nullable String gemVersion, final GemInfo gemInfo) {
    if (!Comparing.strEqual(gemName, gemInfo.getName())) return false;
    if (gemVersion != null && !Comparing.strEqual(gemVersion, gemInfo.getVersion())) return false;

    return true;
  }

  @Nullable
  public static GemInfo findGemEx(@NotNull final Module module, @NotNull String gemName) {
    return findGemEx(module, gemName, null);
  }

  /**
   * Searches gem with compatible gem name and version, check for it's validity
   */
  @Nullable
  public static GemInfo findGemEx(@NotNull final Module module, @NotNull String gemName, @Nullable String gemVersion) {
    GemInfo gemInfo = findGem(GemManager.getAllGems(module), gemName, gemVersion);
    if (gemInfo != null) return gemInfo;

    final RFile gemFile = BundlerUtil.getGemFile(module);
    if (gemFile != null) {
      // A module with a gem file gets no SDK fallback, so a gem missing from the module's gems
      // yields null here.
      return null;
    }
    else {
      return findGem(RModuleUtil.getInstance().findRubySdkForModule(module), gemName, gemVersion);
    }
  }

  @Nullable
  public static GemInfo findGem(@NotNull final Module module, @NotNull String gemName) {
    return findGem(module, gemName, null);
  }

  @Nullable
  public static GemInfo findGem(@NotNull final Module module, @NotNull String gemName, @Nullable String gemVersion) {
    return findGem(GemManager.getAllGems(module), gemName, gemVersion);
  }

  @Nullable
  public static GemInfo findGemByRequirement(@Nullable Sdk sdk, @NotNull String gemName, @Nullable String gemVersion) {
    // Without a version this is a plain name lookup; with one, the version is turned into a
    // GemDependency and matched through isSatisfied instead of by exact string equality.
    if (gemVersion == null) {
      return findGem(sdk, gemName);
    }
    else {
      GemDependency dependency = GemDependency.create(gemName, gemVersion);
      assert dependency != null;
      return findGem(sdk, dependency);
    }
  }

  /**
   * Searches in collection for the highest version of a valid gem with the given name and version
   */
  @Nullable
  public static GemInfo findGem(final Collection<GemInfo> allGems, final String gemName, @Nullable final String gemVersion) {
    return findGem(allGems, new Function<GemInfo, Boolean>() {
      @Override
      public Boolean fun(GemInfo gemInfo) {
        // Null entries are skipped before the name, version and validity checks.
        return gemInfo != null &&
               hasSameNameAndVersion(gemName, gemVersion, gemInfo) &&
               gemInfo.isValid();
      }
    });
  }

  @Nullable
  public static GemInfo findGem(final Collection<GemInfo> allGems, final GemDependency dependency) {
    return findGem(allGems, new Function<GemInfo, Boolean>() {
      @Override
      public Boolean fun(GemInfo gemInfo) {
        return dependency.isSatisfied(gemInfo);
      }
    });
  }

  @Nullable
  public static GemInfo findGem(@Nullable final Sdk sdk, @NonNls @NotNull String gemName) {
    return findGem(sdk, gemName, null);
  }

  @Nullable
  public static GemInfo findGem(@Nullable final Sdk sdk, @NonNls @NotNull String gemName, @NonNls @Nullable String gemVersion) {
    // The SDK may be null here; the gem list comes from GemManager for whatever SDK is passed.
    return findGem(GemManager.getInstance().getAllGems(sdk), gemName, gemVersion);
  }

  /**
   * Searches in collection for the highest version of gem, which is satisfied to criteria
   */
  @Nullable
  public static GemInfo findGem(final Collection<GemInfo> allGems, final Function<GemInfo, Boolean> criteria) {
    String lastVersion = null;
    GemInfo resultGem = null;

    // Criteria are checked first, so the versions of non-matching gems are never compared.
    for (GemInfo gemInfo : allGems) {
      final String version = gemInfo.getVersion();
      if (criteria.fun(gemInfo) &&
          VersionComparatorUtil.compare(lastVersion, version) < 0) {
        lastVersion = version;
        resultGem = gemInfo;
      }
    }

    return resultGem;
  }

  @Nullable
  public static GemInfo findGem(@Nullable final Sdk sdk, @NotNull final GemDependency dependency) {
    return findGem(GemManager.getInstance().getAllGems(sdk), dependency);
  }

  @Nullable
  public static GemInfo findGem(@Nullable final Module module, @NotNull final GemDependency dependency) {
    // A null module gives null without querying GemManager.
    return module != null ? findGem(GemManager.getAllGems(module), dependency) : null;
  }
}
