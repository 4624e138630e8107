/*
 * Holds the include and extend call types; RubyCallTypes lists both in ALL and tests calls against
 * them by identity.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

/**
 * The calls that mix modules in.
 */
public class RubyIncludeExtendCallTypes {
  public static final RubyCallType INCLUDE_CALL = new RubyIncludeExtendCallType("include");
  public static final RubyCallType EXTEND_CALL = new RubyIncludeExtendCallType("extend");

  private RubyIncludeExtendCallTypes() {
  }
}
