package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The outermost container of a Ruby file, or of the Ruby code in a template.
 */
public interface RTopLevelContainer extends RContainer {
  /**
   * @return the require, require_relative and load calls in it, in text order
   */
  @NotNull
  List<RCall> getRequires();

  /**
   * @return whether the elements of its hashes are checked to be key => value pairs
   */
  boolean checkHashes();
}
