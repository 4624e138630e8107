/*
 * Holds the Sprockets directive names, the regex for a directive comment line and its group
 * numbers, the asset folder names, and small predicates over these. The class is a static holder
 * and cannot be instantiated.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.psi.PsiFileSystemItem;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class SprocketsConstants {
  public static final String REQUIRE = "require";
  public static final String INCLUDE = "include";
  public static final String REQUIRE_DIRECTORY = "require_directory";
  public static final String REQUIRE_SELF = "require_self";
  public static final String REQUIRE_TREE = "require_tree";
  public static final String DEPEND_ON = "depend_on";
  public static final String DEPEND_ON_ASSET = "depend_on_asset";
  public static final String COMPAT = "compat";
  public static final String STUB = "stub";
  /**
   * The array order is the order in which completion adds the keywords.
   */
  public static final String[] KEYWORDS =
      {STUB, COMPAT, DEPEND_ON, DEPEND_ON_ASSET, INCLUDE, REQUIRE, REQUIRE_DIRECTORY, REQUIRE_SELF, REQUIRE_TREE};
  /**
   * Matches a whole line: a comment prefix (optional spaces then "*", or "//", or "#"), "=", the
   * keyword as word characters, its trailing whitespace, and an optional argument of non-space
   * characters. For "//= require_tree ." group 3 is "require_tree" and group 5 is ".".
   */
  public static final Pattern SPROCKET_COMMENT = Pattern.compile("^(\\s*\\*|//|#)\\s*=\\s*((\\w+)(\\s*))(<?\\S*>?)\\s*$");
  /**
   * These numbers must follow the order of the opening parentheses in SPROCKET_COMMENT.
   */
  public static final int KEYWORD_AND_WHITESPACES_GROUP = 2;
  public static final int KEYWORD_GROUP = 3;
  public static final int WHITESPACES_GROUP = 4;
  public static final int ARG_GROUP = 5;
  public static final String JAVASCRIPTS = "javascripts";
  public static final String STYLESHEETS = "stylesheets";
  public static final String IMAGES = "images";

  /**
   * Returns false for the five directives listed here and true for every other keyword, including
   * unknown ones.
   */
  static boolean acceptsDirectories(String keyword) {
    return !(INCLUDE.equals(keyword) || REQUIRE.equals(keyword) || DEPEND_ON.equals(keyword) || STUB.equals(keyword) || DEPEND_ON_ASSET.equals(keyword));
  }

  private SprocketsConstants() {
  }

  public static boolean isMatchesAssetsGroup(String pathFragment) {
    return STYLESHEETS.equals(pathFragment) || JAVASCRIPTS.equals(pathFragment) || IMAGES.equals(pathFragment);
  }

  /**
   * Looks only at the direct parent, so a file one level deeper inside "assets" does not count.
   */
  public static boolean isInAssetsGroup(@NotNull PsiFileSystemItem file) {
    PsiFileSystemItem parent = file.getParent();
    return parent != null && parent.getName().equals("assets");
  }
}
