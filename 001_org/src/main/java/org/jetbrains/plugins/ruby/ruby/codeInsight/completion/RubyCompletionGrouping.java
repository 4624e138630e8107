package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

/**
 * Groups of completion items; a group of higher value is listed before one of lower value.
 */
public enum RubyCompletionGrouping {
  GENERAL(0),
  CLASS_FIELDS(1),
  INSTANCE_FIELDS(2),
  USEFUL_METHODS(3),
  PARAMDEF_HASH_KEY(4),
  BOLDED(5);

  private final int myValue;

  RubyCompletionGrouping(final int value) {
    myValue = value;
  }

  /**
   * The priority the items of this group get in the completion list.
   */
  public int getValue() {
    return myValue;
  }
}
