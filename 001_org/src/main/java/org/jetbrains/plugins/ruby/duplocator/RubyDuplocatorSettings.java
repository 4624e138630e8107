package org.jetbrains.plugins.ruby.duplocator;

/**
 * How alike two pieces of Ruby code must be to count as duplicates: whether literals, variables and
 * fields must have the same text, and how large (in nodes that carry code) a piece must be.
 */
public class RubyDuplocatorSettings {
  public boolean DISTINGUISH_LITERALS = false;
  public boolean DISTINGUISH_VARIABLES = false;
  public boolean DISTINGUISH_FIELDS = false;
  public int LOWER_BOUND = 10;
}
