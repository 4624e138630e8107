package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a console runner runs: the command line's arguments (the interpreter first), the interpreter's SDK and
 * the environment; asked again on every rerun.
 */
public interface RubyCommandLineArgumentsProvider {
  @Nullable
  Sdk getSdk();

  @NotNull
  String[] getArguments();

  boolean passParentEnvs();

  @Nullable
  Map<String, String> getAdditionalEnvs();

  /**
   * The arguments were replaced by hand: the provider's own actions that change them stop doing so.
   */
  void disableParametersActions();
}
