package org.jetbrains.plugins.ruby.rails.actions.generators;

import org.jetbrains.annotations.Nullable;

/**
 * The choices of the Rails generators dialogs, handed from one run to the next.
 */
public class GeneratorOptions {
  // model and scaffold generators
  public boolean MODEL_SKIP_TIMESTAMPS;
  public boolean MODEL_SKIP_MIGRATION;
  // scaffold generator
  public boolean SCAFFOLD_FORCE_PLURAL;
  // every generator
  public boolean PRETEND;
  public boolean FORCE;
  public boolean SKIP;
  public boolean QUIET;
  /**
   * The Rails environment the generator runs in; null for the default one.
   */
  @Nullable public String ENVIRONMENT;
}
