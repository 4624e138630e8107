package com.jetbrains.cidr.execution.debugger.evaluation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Questions about the types of debugged values.
 */
public class CidrDebuggerTypesHelper {
  public static final CidrDebuggerTypesHelper INSTANCE = new CidrDebuggerTypesHelper();
  private static final Pattern SWIFT_OPTIONAL = Pattern.compile("Swift\\.(?:Implicitly(?:Unwrapped)?)?Optional<(.*)>|(.*)[?!]");
  private static final Pattern C_STRING_ARRAY = Pattern.compile("(const )?((un)?signed )?(char|wchar_t|char16_t|char32_t|unichar) ?\\[\\d*\\]");

  /**
   * "Swift.Optional<Foundation.NSArray>" and "Foundation.NSArray?" give "Foundation.NSArray"; other types are returned as they are.
   */
  @NotNull
  public static String unwrapSwiftOptionalTypeIfNecessary(@NotNull String type) {
    Matcher matcher = SWIFT_OPTIONAL.matcher(type);
    if (!matcher.matches()) return type;
    return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
  }

  /**
   * An array of characters, shown as a string.
   */
  public boolean isCStringType(@NotNull CidrPhysicalValue value) {
    return C_STRING_ARRAY.matcher(value.getVar().getBestType()).matches();
  }
}
