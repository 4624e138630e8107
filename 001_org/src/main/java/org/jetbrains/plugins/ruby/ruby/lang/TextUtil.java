package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

/**
 * Tells the kinds of Ruby names from their text (identifiers, constants, fields, method names) and
 * takes literal texts apart.
 */
public class TextUtil {
  /**
   * An identifier: a letter or underscore, then letters, digits and underscores.
   */
  public static final Pattern CID_PATTERN = Pattern.compile("[a-zA-Z_][a-zA-Z_0-9]*");
  /**
   * Lower case words joined by underscores, as local variables and methods are named.
   */
  public static final Pattern IDENTIFIER_LOWERCASE_PATTERN = Pattern.compile("[a-z_][a-z_0-9]*");
  /**
   * Upper case words joined by underscores, as constants are named.
   */
  public static final Pattern CONST_UPPERCASE_PATTERN = Pattern.compile("[A-Z][A-Z_0-9]*");

  private static final Pattern CONST_ID_PATTERN = Pattern.compile("[A-Z][a-zA-Z_0-9]*");
  private static final Pattern FID_PATTERN = Pattern.compile("[a-zA-Z_][a-zA-Z_0-9]*[?!]");
  private static final Pattern AID_PATTERN = Pattern.compile("[a-zA-Z_][a-zA-Z_0-9]*=");
  private static final Pattern FIELD_PATTERN = Pattern.compile("@@?[a-zA-Z_][a-zA-Z_0-9]*");
  private static final Pattern COLON_QUALIFIED_PATTERN = Pattern.compile("(::)?[a-zA-Z_][a-zA-Z_0-9]*(::[a-zA-Z_][a-zA-Z_0-9]*)*");
  @NonNls private static final String[] OPERATOR_METHOD_NAMES = {
    "[]", "[]=", "+", "-", "*", "/", "%", "**", "==", "===", "=~", "!~", "!=", "<=>", "<", "<=", ">", ">=",
    "<<", ">>", "&", "|", "^", "~", "!", "+@", "-@", "`"
  };

  private TextUtil() {
  }

  /**
   * @return whether the text is a plain identifier: foo, Foo, _bar1
   */
  public static boolean isCID(@Nullable final String text) {
    return text != null && CID_PATTERN.matcher(text).matches();
  }

  /**
   * @return whether the text is an identifier ending with ? or !: empty?, save!
   */
  public static boolean isFID(@Nullable final String text) {
    return text != null && FID_PATTERN.matcher(text).matches();
  }

  /**
   * @return whether the text is the name of a writer: name=
   */
  public static boolean isAID(@Nullable final String text) {
    return text != null && AID_PATTERN.matcher(text).matches();
  }

  /**
   * @return whether the text names an instance or class variable: @foo, @@bar
   */
  public static boolean isField(@Nullable final String text) {
    return text != null && FIELD_PATTERN.matcher(text).matches();
  }

  /**
   * @return whether the text is a constant's name: starts with an upper case letter
   */
  public static boolean isConstId(@Nullable final String text) {
    return text != null && CONST_ID_PATTERN.matcher(text).matches();
  }

  /**
   * @return whether the text is an identifier or identifiers joined by ::, as Foo or A::B or ::C
   */
  public static boolean isCIDOrColonQualifiedReference(@Nullable final String text) {
    return text != null && COLON_QUALIFIED_PATTERN.matcher(text).matches();
  }

  /**
   * @return whether a method may be named so: an identifier, with ?, ! or = at its end, or an operator
   */
  public static boolean isMethodName(@Nullable final String name) {
    if (name == null) return false;
    if (isCID(name) || isFID(name) || isAID(name)) return true;
    for (String operator : OPERATOR_METHOD_NAMES) {
      if (operator.equals(name)) return true;
    }
    return false;
  }

  /**
   * @return the text without the quotes around it ('a', "a" or `a` give a); other text as it is
   */
  public static String removeQuoting(@Nullable final String text) {
    if (text == null || text.length() < 2) return text;
    final char first = text.charAt(0);
    if ((first == '\'' || first == '"' || first == '`') && text.charAt(text.length() - 1) == first) {
      return text.substring(1, text.length() - 1);
    }
    return text;
  }

  @NotNull
  public static String wrapInParens(@NotNull final String text) {
    return "(" + text + ")";
  }

  /**
   * @return the path without the slashes at its end; null for null
   */
  @Nullable
  public static String trimTrailingSlashes(@Nullable final String path) {
    if (path == null) return null;
    int end = path.length();
    while (end > 0 && path.charAt(end - 1) == '/') end--;
    return path.substring(0, end);
  }

  /**
   * Adds the texts of the values the element stands for to the list: each item of an array or word
   * list (nested arrays too), else the element's own text.
   */
  public static void flatten(@NotNull final RPsiElement element, @NotNull final List<String> words) {
    if (element instanceof RArray) {
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof RListOfExpressions) {
          for (RPsiElement item : ((RListOfExpressions)child).getElements()) {
            flatten(item, words);
          }
        }
      }
    } else if (element instanceof RWords) {
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNode().getElementType() == RubyTokenTypes.tSTRING_CONTENT) {
          words.add(child.getText());
        }
      }
    } else {
      words.add(RubyPsiUtil.getInstance().getElementText(element));
    }
  }
}
