/*
 * Wraps an optional base provider. It puts extra arguments before and after the base's arguments,
 * lays its own environment variables over the base's, and lets its SDK take precedence. Every
 * value is computed afresh on each call, so changes in the base show on rerun. Without a base,
 * only the given values are used.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The arguments before, then those of the base provider (if any), then the arguments after; the environment of
 * the base provider with the given variables over it; the given SDK, else the base provider's.
 */
public class MergingCommandLineArgumentsProvider implements RubyCommandLineArgumentsProvider {
  @NotNull private final String[] before;
  @Nullable private final RubyCommandLineArgumentsProvider base;
  @NotNull private final String[] after;
  @Nullable private final Map<String, String> envs;
  @Nullable private final Sdk sdk;

  public MergingCommandLineArgumentsProvider(@Nullable final String[] before, @Nullable final RubyCommandLineArgumentsProvider base,
                                             @Nullable final String[] after, @Nullable final Map<String, String> envs,
                                             @Nullable final Sdk sdk) {
    // A null array becomes an empty one, so getArguments needs no null checks.
    this.before = before != null ? before : ArrayUtil.EMPTY_STRING_ARRAY;
    this.base = base;
    this.after = after != null ? after : ArrayUtil.EMPTY_STRING_ARRAY;
    this.envs = envs;
    this.sdk = sdk;
  }

  @Override
  @Nullable
  public Sdk getSdk() {
    // The own SDK is used when set; otherwise the base's is used; with neither, the result is
    // null.
    return sdk != null || base == null ? sdk : base.getSdk();
  }

  @Override
  @NotNull
  public String[] getArguments() {
    // For example, before ["-w"], base ["ruby", "a.rb"] and after ["x"] give ["-w", "ruby",
    // "a.rb", "x"].
    final String[] baseArguments = base != null ? base.getArguments() : ArrayUtil.EMPTY_STRING_ARRAY;
    final List<String> arguments = new ArrayList<String>(Arrays.asList(before));
    arguments.addAll(Arrays.asList(baseArguments));
    arguments.addAll(Arrays.asList(after));
    return ArrayUtil.toStringArray(arguments);
  }

  @Override
  public boolean passParentEnvs() {
    // Without a base the parent environment is passed; with one, the base decides.
    return base == null || base.passParentEnvs();
  }

  @Override
  @Nullable
  public Map<String, String> getAdditionalEnvs() {
    final Map<String, String> baseEnvs = base != null ? base.getAdditionalEnvs() : null;
    // When the base gives no map, the own map is returned as it is, and it may be null.
    if (baseEnvs == null) return envs;
    final Map<String, String> result = new HashMap<String, String>(baseEnvs);
    // On a shared key the own value wins: base {A=1, B=2} with envs {B=3} gives {A=1, B=3}. The
    // base's map is copied, not changed.
    if (envs != null) result.putAll(envs);
    return result;
  }

  @Override
  public void disableParametersActions() {
    // There are no own actions to disable, so only the base is told.
    if (base != null) base.disableParametersActions();
  }
}
