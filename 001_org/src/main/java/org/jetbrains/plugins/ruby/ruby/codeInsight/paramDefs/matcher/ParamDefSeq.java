/*
 * Threads matches through the parts in order: each match one part leaves is extended by the next
 * part from its own end. The result holds every way the parts can split the arguments between
 * them.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Parameters one after another: each part takes arguments where the one before it stopped.
 */
public class ParamDefSeq extends ParamDefExpression {
  private final ParamDefExpression[] myParts;

  public ParamDefSeq(@NotNull final ParamDefExpression... parts) {
    myParts = parts;
  }

  @NotNull
  @Override
  public List<ParamDefMatch> match(@NotNull final List<RPsiElement> args, final int start, @NotNull final ParamDefMatch before) {
    // With no parts, the only result is this match, and it takes no arguments.
    List<ParamDefMatch> current = Collections.singletonList(before.moveTo(start));
    for (ParamDefExpression part : myParts) {
      final List<ParamDefMatch> next = new ArrayList<ParamDefMatch>();
      for (ParamDefMatch match : current) {
        next.addAll(part.match(args, match.getEnd(), match));
      }
      // Once a part can extend no match, the whole sequence fails, and later parts are not tried.
      if (next.isEmpty()) return next;
      current = next;
    }
    return current;
  }
}
