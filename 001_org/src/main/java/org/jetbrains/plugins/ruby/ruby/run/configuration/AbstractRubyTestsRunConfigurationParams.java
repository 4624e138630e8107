package org.jetbrains.plugins.ruby.ruby.run.configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;

/**
 * What a tests run configuration (Test::Unit, RSpec) holds besides the common Ruby settings: what it runs (all
 * the tests of a folder matching a mask, one script, or one test of a script) and the preloader it runs through.
 */
public interface AbstractRubyTestsRunConfigurationParams extends AbstractRubyRunConfigurationParams {
  enum TestType {
    /** Every test script under the tests folder whose name matches the file mask. */
    ALL_IN_FOLDER,
    /** The test script. */
    TEST_SCRIPT,
    /** One test (method, closure or example) of the test script. */
    TEST_METHOD
  }

  @NotNull
  TestType getTestType();

  void setTestType(@Nullable TestType testType);

  @NotNull
  String getTestScriptPath();

  void setTestScriptPath(@Nullable String path);

  @NotNull
  String getTestsFolderPath();

  void setTestsFolderPath(@Nullable String path);

  @NotNull
  String getTestFileMask();

  void setTestFileMask(@Nullable String mask);

  @NotNull
  PreLoadUtil.PreLoadServer getPreloadServer();

  void setPreloadServer(@Nullable PreLoadUtil.PreLoadServer server);
}
