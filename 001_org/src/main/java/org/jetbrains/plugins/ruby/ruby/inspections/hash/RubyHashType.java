package org.jetbrains.plugins.ruby.ruby.inspections.hash;

/**
 * What RubyHashUtil.checkSyntax finds in the arguments of a Hash[...] call.
 */
public enum RubyHashType {
  /** Not a Hash[...] call, or nothing to check. */
  NO_ACTION_TYPE,
  /** Arguments that cannot build a hash. */
  BAD_SYNTAX_TYPE,
  /** One array of key-value pairs. */
  ARRAY_TYPE,
  /** Key => value pairs. */
  ASSOC_TYPE,
  /** A list of keys and values taken in turn. */
  LIST_TYPE,
  /** A list of keys and values that leaves a key without a value. */
  ODD_NUMBER_OF_PARAMETERS_TYPE
}
