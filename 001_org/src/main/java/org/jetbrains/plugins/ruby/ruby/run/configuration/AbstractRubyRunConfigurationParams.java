package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What every Ruby run configuration, and every editor of one, holds: the module, the interpreter and its
 * arguments, the working directory and the environment.
 */
public interface AbstractRubyRunConfigurationParams {
  @Nullable
  Module getModule();

  void setModule(@Nullable Module module);

  @NotNull
  String getRubyArgs();

  void setRubyArgs(@Nullable String rubyArgs);

  @NotNull
  String getWorkingDirectory();

  void setWorkingDirectory(@Nullable String workingDirectory);

  /**
   * The variables set for the run; the map itself, so callers may change it.
   */
  @NotNull
  Map<String, String> getEnvs();

  void setEnvs(@NotNull Map<String, String> envs);

  boolean isPassParentEnvs();

  void setPassParentEnvs(boolean passParentEnvs);

  boolean shouldUseAlternativeSdk();

  void setShouldUseAlternativeSdk(boolean shouldUseAlternativeSdk);

  @Nullable
  Sdk getAlternativeSdk();

  void setAlternativeSdk(@Nullable Sdk sdk);
}
