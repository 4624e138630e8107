package org.jetbrains.plugins.ruby.utils;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The two ways Ruby code writes names: CamelCase for classes and modules ("Admin::BlogPost"),
 * underscored for files, methods and variables ("admin/blog_post"). A "::" in a CamelCase name
 * stands where a "/" stands in its underscored form.
 */
public class NamingConventions {
  private static final Pattern CAMEL_CASE = Pattern.compile("[A-Z][A-Za-z0-9]*");
  private static final Pattern CAMEL_CASE_EXT = Pattern.compile("[A-Z][A-Za-z0-9]*(::[A-Z][A-Za-z0-9]*)*");
  private static final Pattern UNDERSCORED_CASE = Pattern.compile("[a-z_][a-z0-9_]*");
  private static final Pattern UNDERSCORED_CASE_EXT = Pattern.compile("[a-z_][a-z0-9_]*(/[a-z_][a-z0-9_]*)*");

  private NamingConventions() {
  }

  /**
   * "BlogPost" gives "blog_post", "Admin::HTMLPage" gives "admin/html_page"; a dash becomes an
   * underscore.
   */
  @NotNull
  public static String toUnderscoreCase(@NotNull final String name) {
    final StringBuilder result = new StringBuilder();
    final String text = name.replace("::", "/");
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (Character.isUpperCase(c) && i > 0) {
        final char prev = text.charAt(i - 1);
        final boolean nextIsLower = i + 1 < text.length() && Character.isLowerCase(text.charAt(i + 1));
        // "BlogPost" -> "blog_post", "HTMLPage" -> "html_page": a word starts at an upper case
        // letter after a lower case letter or digit, or at the last capital of a run before a lower case one.
        if (Character.isLowerCase(prev) || Character.isDigit(prev) || (Character.isUpperCase(prev) && nextIsLower)) {
          result.append('_');
        }
      }
      result.append(c == '-' ? '_' : Character.toLowerCase(c));
    }
    return result.toString();
  }

  /**
   * "blog_post" gives "BlogPost", "admin/blog_post" gives "Admin::BlogPost"; the text after a dot
   * keeps its case ("blog_post.rb" gives "BlogPost.rb").
   */
  @NotNull
  public static String toCamelCase(@NotNull final String name) {
    final StringBuilder result = new StringBuilder();
    boolean wordStart = true;
    boolean inExtension = false;
    for (int i = 0; i < name.length(); i++) {
      final char c = name.charAt(i);
      if (inExtension) {
        result.append(c);
      }
      else if (c == '.') {
        inExtension = true;
        result.append(c);
      }
      else if (c == '_') {
        wordStart = true;
      }
      else if (c == '/') {
        result.append("::");
        wordStart = true;
      }
      else {
        result.append(wordStart ? Character.toUpperCase(c) : c);
        wordStart = false;
      }
    }
    return result.toString();
  }

  /**
   * @return true for a single CamelCase name such as "BlogPost"
   */
  public static boolean isInCamelCase(@NotNull final String name) {
    return CAMEL_CASE.matcher(name).matches();
  }

  /**
   * @return true for a CamelCase name that may be qualified, such as "Admin::BlogPost"
   */
  public static boolean isInCamelCaseExt(@NotNull final String name) {
    return CAMEL_CASE_EXT.matcher(name).matches();
  }

  /**
   * @return true for a single underscored name such as "blog_post"
   */
  public static boolean isInUnderscoredCase(@NotNull final String name) {
    return UNDERSCORED_CASE.matcher(name).matches();
  }

  /**
   * @return true for an underscored name that may be a path, such as "admin/blog_post"
   */
  public static boolean isInUnderscoredCaseExt(@NotNull final String name) {
    return UNDERSCORED_CASE_EXT.matcher(name).matches();
  }
}
