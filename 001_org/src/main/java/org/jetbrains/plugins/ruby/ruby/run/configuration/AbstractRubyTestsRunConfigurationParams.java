package org.jetbrains.plugins.ruby.ruby.run.configuration;

import org.jetbrains.annotations.NotNull;

/**
 * What a run configuration of tests holds beyond a Ruby one: what it runs.
 */
public interface AbstractRubyTestsRunConfigurationParams extends AbstractRubyRunConfigurationParams {
  /**
   * What a tests run configuration runs.
   */
  enum TestType {
    /** The tests of one script. */
    TEST_SCRIPT,
    /** One test method of a script. */
    TEST_METHOD,
    /** The scripts of a folder that match a mask. */
    ALL_IN_FOLDER
  }

  @NotNull
  TestType getTestType();

  void setTestType(@NotNull TestType testType);
}
