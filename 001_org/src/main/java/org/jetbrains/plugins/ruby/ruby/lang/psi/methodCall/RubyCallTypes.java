/*
 * Holds the call types built into the Ruby language as shared constants, plus ALL, which the
 * registry registers first, before any provider adds its own. The include and extend checks
 * compare a call's type by identity, so a call matches only when the registry handed it that very
 * constant.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;

/**
 * The call types of the Ruby language itself; the registry knows them all from the start.
 */
public class RubyCallTypes {
  public static final RubyCallType UNKNOWN = RubyCallType.UNKNOWN;

  public static final RubyCallType REQUIRE_CALL = new RubyFileCallType("require");
  public static final RubyCallType LOAD_CALL = new RubyFileCallType("load");
  public static final RubyCallType REQUIRE_RELATIVE_CALL = new RubyFileCallType("require_relative");

  /**
   * attr only reads, like attr_reader; the two flags are reader, then writer.
   */
  public static final RubyCallType ATTR_CALL = new RubyAttrCallType("attr", true, false);
  public static final RubyCallType ATTR_READER_CALL = new RubyAttrCallType("attr_reader", true, false);
  public static final RubyCallType ATTR_WRITER_CALL = new RubyAttrCallType("attr_writer", false, true);
  public static final RubyCallType ATTR_ACCESSOR_CALL = new RubyAttrCallType("attr_accessor", true, true);

  public static final RubyCallType PRIVATE_CALL = new RubyVisibilityCallType("private");
  public static final RubyCallType PROTECTED_CALL = new RubyVisibilityCallType("protected");
  public static final RubyCallType PUBLIC_CALL = new RubyVisibilityCallType("public");
  public static final RubyCallType MODULE_FUNCTION_CALL = new RubyVisibilityCallType("module_function");
  public static final RubyCallType PRIVATE_CLASS_METHOD_CALL = new RubyVisibilityCallType("private_class_method");
  public static final RubyCallType PUBLIC_CLASS_METHOD_CALL = new RubyVisibilityCallType("public_class_method");

  public static final RubyCallType ALIAS_METHOD_CALL = new RubyEvalCallType("alias_method", true);
  /**
   * raise is not persistent, so its calls are not kept in stubs.
   */
  public static final RubyCallType RAISE_CALL = new RubyCallType("raise", false);

  /**
   * A type left out of this array is not registered at startup, so its name gives UNKNOWN. In the
   * registry's map, a later type with the same command name replaces an earlier one.
   */
  static final RubyCallType[] ALL = {
    REQUIRE_CALL, LOAD_CALL, REQUIRE_RELATIVE_CALL,
    ATTR_CALL, ATTR_READER_CALL, ATTR_WRITER_CALL, ATTR_ACCESSOR_CALL,
    PRIVATE_CALL, PROTECTED_CALL, PUBLIC_CALL, MODULE_FUNCTION_CALL, PRIVATE_CLASS_METHOD_CALL, PUBLIC_CLASS_METHOD_CALL,
    ALIAS_METHOD_CALL, RAISE_CALL,
    RubyIncludeExtendCallTypes.INCLUDE_CALL, RubyIncludeExtendCallTypes.EXTEND_CALL
  };

  @NonNls private static final String SELF = "self";

  private RubyCallTypes() {
  }

  public static boolean isIncludeCall(@NotNull final RCall call) {
    return call.getCallType() == RubyIncludeExtendCallTypes.INCLUDE_CALL;
  }

  public static boolean isExtendCall(@NotNull final RCall call) {
    return call.getCallType() == RubyIncludeExtendCallTypes.EXTEND_CALL;
  }

  /**
   * @return whether the argument of an include or extend call names no module to take methods from:
   *         extend self only makes a module's own methods callable on it
   */
  public static boolean isIgnoredIncludeExtendArgument(@NotNull final RCall call, @NotNull final RQualifiedName name) {
    // Only the one-part name self matches: extend self gives true, while Foo::self or any other
    // name gives false.
    return SELF.equals(name.getBaseName()) && name.getPath().size() == 1;
  }
}
