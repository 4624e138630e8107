/*
 * Holds the fixed catalogue of Ruby 1.9 regexp character properties and class escapes. The
 * constructor fills an ordered name-to-description map together with a lower-case index. Look-ups
 * strip one leading '^' and match names without regard to case. A single shared instance is built
 * once, after the static tables it reads.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The character properties ("\p{Alpha}", "\p{^Greek}") and class escapes ("\d", "\h") of Ruby 1.9 regexps. Ruby
 * reads property names without regard to case.
 */
public class Ruby19RegexpPropertiesProvider {
  /**
   * Each row is an escape letter followed by its description; getKnownCharacterClasses hands this
   * very array out.
   */
  private static final String[][] CHARACTER_CLASSES = {
    {"w", "word character [a-zA-Z0-9_]"},
    {"W", "non-word character [^a-zA-Z0-9_]"},
    {"d", "digit character [0-9]"},
    {"D", "non-digit character [^0-9]"},
    {"h", "hexdigit character [0-9a-fA-F]"},
    {"H", "non-hexdigit character [^0-9a-fA-F]"},
    {"s", "whitespace character [ \\t\\r\\n\\f]"},
    {"S", "non-whitespace character [^ \\t\\r\\n\\f]"}
  };

  /**
   * Script names; each underscore becomes a space in the description built from it.
   */
  private static final String[] SCRIPTS = {
    "Arabic", "Armenian", "Bengali", "Bopomofo", "Braille", "Buginese", "Buhid", "Canadian_Aboriginal", "Cherokee", "Common",
    "Coptic", "Cypriot", "Cyrillic", "Deseret", "Devanagari", "Ethiopic", "Georgian", "Glagolitic", "Gothic", "Greek",
    "Gujarati", "Gurmukhi", "Han", "Hangul", "Hanunoo", "Hebrew", "Hiragana", "Inherited", "Kannada", "Katakana",
    "Kharoshthi", "Khmer", "Lao", "Latin", "Limbu", "Linear_B", "Malayalam", "Mongolian", "Myanmar", "New_Tai_Lue",
    "Ogham", "Old_Italic", "Old_Persian", "Oriya", "Osmanya", "Runic", "Shavian", "Sinhala", "Syloti_Nagri", "Syriac",
    "Tagalog", "Tagbanwa", "Tai_Le", "Tamil", "Telugu", "Thaana", "Thai", "Tibetan", "Tifinagh", "Ugaritic", "Yi"
  };

  // made after the tables above, which its constructor reads
  private static final Ruby19RegexpPropertiesProvider INSTANCE = new Ruby19RegexpPropertiesProvider();

  /** Property name to description, in the order they are offered. */
  private final Map<String, String> myProperties = new LinkedHashMap<String, String>();
  /** Lower-case name to name, for the case-blind look-up. */
  private final Map<String, String> myNames = new LinkedHashMap<String, String>();

  /**
   * The order of these add calls is the order getAllKnownProperties returns: POSIX-style classes
   * first, then general categories, then scripts.
   */
  private Ruby19RegexpPropertiesProvider() {
    add("Alnum", "Alphabetic or decimal digit character");
    add("Alpha", "Alphabetic character");
    add("ASCII", "ASCII character");
    add("Blank", "Space or tab");
    add("Cntrl", "Control character");
    add("Digit", "Decimal digit");
    add("Graph", "Visible character");
    add("Lower", "Lower-case character");
    add("Print", "Printable character");
    add("Punct", "Punctuation character");
    add("Space", "Whitespace character");
    add("Upper", "Upper-case character");
    add("XDigit", "Hexadecimal digit");
    add("Word", "Word character");
    add("Any", "Any character");
    add("Assigned", "Assigned character");
    add("L", "Letter");
    add("Lu", "Upper-case letter");
    add("Ll", "Lower-case letter");
    add("Lt", "Title-case letter");
    add("Lm", "Modifier letter");
    add("Lo", "Other letter");
    add("M", "Mark");
    add("Mn", "Non-spacing mark");
    add("Mc", "Spacing combining mark");
    add("Me", "Enclosing mark");
    add("N", "Number");
    add("Nd", "Decimal digit number");
    add("Nl", "Letter number");
    add("No", "Other number");
    add("P", "Punctuation");
    add("Pc", "Connector punctuation");
    add("Pd", "Dash punctuation");
    add("Ps", "Open punctuation");
    add("Pe", "Close punctuation");
    add("Pi", "Initial quote punctuation");
    add("Pf", "Final quote punctuation");
    add("Po", "Other punctuation");
    add("S", "Symbol");
    add("Sm", "Math symbol");
    add("Sc", "Currency symbol");
    add("Sk", "Modifier symbol");
    add("So", "Other symbol");
    add("Z", "Separator");
    add("Zs", "Space separator");
    add("Zl", "Line separator");
    add("Zp", "Paragraph separator");
    add("C", "Other");
    add("Cc", "Control");
    add("Cf", "Format");
    add("Cs", "Surrogate");
    add("Co", "Private use");
    add("Cn", "Unassigned");
    for (String script : SCRIPTS) {
      // For example, "Canadian_Aboriginal" is described as "Canadian Aboriginal script character".
      add(script, script.replace('_', ' ') + " script character");
    }
  }

  private void add(String name, String description) {
    myProperties.put(name, description);
    // Lower-casing with Locale.ENGLISH keeps the index independent of the default locale, so
    // "ASCII" maps from "ascii" everywhere.
    myNames.put(name.toLowerCase(Locale.ENGLISH), name);
  }

  @NotNull
  public static Ruby19RegexpPropertiesProvider getInstance() {
    return INSTANCE;
  }

  /**
   * Whether the name, as written inside "\p{...}", is a property; a leading '^' negates it.
   */
  public boolean isValidCategory(@NotNull String category) {
    // For example, "^alpha" loses its '^', is looked up as "alpha", finds "Alpha" and is valid.
    return findName(category) != null;
  }

  @NotNull
  public String[][] getAllKnownProperties() {
    // Fresh name/description pairs are built on each call, in insertion order.
    final String[][] result = new String[myProperties.size()][];
    int i = 0;
    for (Map.Entry<String, String> entry : myProperties.entrySet()) {
      result[i++] = new String[]{entry.getKey(), entry.getValue()};
    }
    return result;
  }

  @Nullable
  public String getPropertyDescription(@Nullable String name) {
    // A null or unknown name gives null.
    final String known = name != null ? findName(name) : null;
    if (known == null) {
      return null;
    }
    final String description = myProperties.get(known);
    // The caller's name still has its '^', so "^greek" yields "Not: Greek script character".
    return name.startsWith("^") ? "Not: " + description : description;
  }

  @NotNull
  public String[][] getKnownCharacterClasses() {
    // The static table itself is returned, not a copy.
    return CHARACTER_CLASSES;
  }

  @Nullable
  private String findName(@NotNull String category) {
    // Only one leading '^' is removed, so "^^Alpha" is looked up as "^alpha" and is not found.
    final String name = category.startsWith("^") ? category.substring(1) : category;
    return myNames.get(name.toLowerCase(Locale.ENGLISH));
  }
}
