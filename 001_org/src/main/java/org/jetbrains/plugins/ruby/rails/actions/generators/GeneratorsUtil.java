package org.jetbrains.plugins.ruby.rails.actions.generators;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Command line of the Rails generators.
 */
public class GeneratorsUtil {
  private GeneratorsUtil() {
  }

  /**
   * Options of "rails generate".
   */
  public enum GeneratorsCmdOption {
    MODEL_SKIP_TIMESTAMPS("--skip-timestamps"),
    MODEL_SKIP_MIGRATION("--skip-migration"),
    SCAFFOLD_FORCE_PLURAL("--force-plural"),
    PRETEND("--pretend"),
    FORCE("--force"),
    SKIP("--skip"),
    QUIET("--quiet");

    @NonNls @NotNull private final String option;

    GeneratorsCmdOption(@NonNls @NotNull final String option) {
      this.option = option;
    }

    /**
     * Appends the option to the arguments, after a space.
     */
    public void addTo(@NotNull final StringBuilder args) {
      args.append(' ').append(option);
    }
  }
}
