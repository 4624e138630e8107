/*
 * Holds one pattern text and its include flag, saved to and restored from the PATTERN and INCLUDE
 * attributes of an XML element. matches compiles the text on each call and searches the path for
 * it, so an expression that does not compile only makes matching fail; it is never rejected when
 * set.
 */
package org.jetbrains.plugins.ruby.coverage.run;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A regular expression over file paths that includes files in, or excludes them from, coverage.
 */
public class RCovPattern {
  @NonNls private static final String PATTERN_ATTRIBUTE = "PATTERN";
  @NonNls private static final String INCLUDE_ATTRIBUTE = "INCLUDE";

  /**
   * Empty by default, and an empty pattern matches no path.
   */
  private String myPattern = "";
  private boolean myInclude;

  public RCovPattern() {
  }

  public RCovPattern(@NotNull final String pattern, final boolean include) {
    myPattern = pattern;
    myInclude = include;
  }

  @NotNull
  public String getPattern() {
    return myPattern;
  }

  public boolean isInclude() {
    return myInclude;
  }

  /**
   * Whether the path matches somewhere; an invalid expression matches nothing.
   */
  public boolean matches(@Nullable final String path) {
    // Without this check an empty pattern would match every path, since find succeeds on the empty
    // match at offset 0.
    if (path == null || myPattern.isEmpty()) return false;
    try {
      // find, not matches: the expression may hit any part of the path, so "spec" matches
      // "/app/spec/a_spec.rb".
      return Pattern.compile(myPattern).matcher(path).find();
    }
    catch (PatternSyntaxException e) {
      return false;
    }
  }

  public void readExternal(@NotNull final Element element) {
    final String pattern = element.getAttributeValue(PATTERN_ATTRIBUTE);
    // A missing attribute leaves an empty pattern, which matches nothing.
    myPattern = pattern != null ? pattern : "";
    // A missing value, or any text other than "true" in any case, parses as false, so the pattern
    // then excludes.
    myInclude = Boolean.parseBoolean(element.getAttributeValue(INCLUDE_ATTRIBUTE));
  }

  public void writeExternal(@NotNull final Element element) {
    element.setAttribute(PATTERN_ATTRIBUTE, myPattern);
    element.setAttribute(INCLUDE_ATTRIBUTE, String.valueOf(myInclude));
  }
}
