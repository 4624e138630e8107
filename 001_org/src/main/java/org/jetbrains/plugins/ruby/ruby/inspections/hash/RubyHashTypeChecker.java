package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Counts the hash keys of one kind by their text, so keys that occur more than once can be found.
 */
public abstract class RubyHashTypeChecker {
  private final Map<String, Integer> myCounts = new HashMap<String, Integer>();

  /**
   * Whether the key is of the kind this checker counts.
   */
  public abstract boolean isInstance(RPsiElement psi);

  /**
   * The text keys of this kind are compared by.
   */
  public abstract String getElementText(RPsiElement psiElement);

  public void put(final RPsiElement element) {
    final String text = getElementText(element);
    final Integer count = myCounts.get(text);
    myCounts.put(text, count == null ? 1 : count + 1);
  }

  /**
   * How many keys with the element's text were put.
   */
  public int get(final RPsiElement element) {
    final Integer count = myCounts.get(getElementText(element));
    return count == null ? 0 : count;
  }
}
