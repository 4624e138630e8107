/*
 * Wraps the joni regexp engine so Ruby regexps can be built from pattern text or from a regexp
 * literal, and run against Java strings. Each string is first turned into its UTF-8 bytes, and all
 * match offsets are byte offsets into that array, converted back to text only when slices are
 * appended. gsubBang runs a search loop over the bytes and hands each match to appendReplacement,
 * which expands backslash references against that match.
 */
package org.jetbrains.plugins.ruby;

import java.nio.charset.StandardCharsets;

import org.jcodings.specific.UTF8Encoding;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.joni.Matcher;
import org.joni.Option;
import org.joni.Regex;
import org.joni.Region;
import org.joni.Syntax;

/**
 * Ruby regular expressions, compiled and run by joni (the regexp engine of JRuby) over the UTF-8 bytes of a string.
 */
public class JoniUtil {
  private JoniUtil() {
  }

  @NotNull
  public static Regex regex(@NotNull String pattern) {
    return regex(pattern, Option.NONE);
  }

  /**
   * @param options joni options ({@link Option#IGNORECASE} is 1)
   */
  @NotNull
  public static Regex regex(@NotNull String pattern, int options) {
    final byte[] bytes = pattern.getBytes(StandardCharsets.UTF_8);
    return new Regex(bytes, 0, bytes.length, options, UTF8Encoding.INSTANCE, Syntax.RUBY);
  }

  /**
   * The regexp a literal such as /(ax|test)is$/i stands for: its content with the options its flags name.
   */
  @NotNull
  public static Regex regex(@NotNull RRegexpLiteral literal) {
    final String text = literal.getText();
    int options = Option.NONE;
    // The flags follow the closing delimiter, so scanning back from the end over letters reads
    // them and stops at the delimiter; /a/ix gives IGNORECASE and EXTEND, and any other letter is
    // passed over.
    for (int i = text.length() - 1; i >= 0 && Character.isLetter(text.charAt(i)); i--) {
      switch (text.charAt(i)) {
        case 'i': options |= Option.IGNORECASE; break;
        case 'x': options |= Option.EXTEND; break;
        case 'm': options |= Option.MULTILINE; break;
        default:
      }
    }
    return regex(literal.getContent(), options);
  }

  /**
   * @return whether the regexp matches somewhere in the string
   */
  public static boolean search(@NotNull Regex regex, @NotNull String string) {
    final byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
    // The search gives the byte offset of the first match, or a negative value when there is none.
    return regex.matcher(bytes).search(0, bytes.length, Option.DEFAULT) >= 0;
  }

  /**
   * As Ruby's String#gsub!: every match replaced by the replacement, in which \0 or \& is the match, \1 to \9 its
   * groups and, from Ruby 1.9 on, \k&lt;name&gt; a named group.
   *
   * @return the new string, or null when the regexp doesn't match
   */
  @Nullable
  public static String gsubBang(@NotNull String string, @NotNull Regex regex, @NotNull String replacement,
                                @Nullable LanguageLevel languageLevel) {
    final byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
    final Matcher matcher = regex.matcher(bytes);
    final StringBuilder result = new StringBuilder();
    // start is where the next search begins and copied is how far the input has been copied to
    // result; both are byte offsets.
    int start = 0;
    int copied = 0;
    boolean matched = false;
    // start may equal bytes.length, so an empty match at the very end of the input is still found.
    while (start <= bytes.length && matcher.search(start, bytes.length, Option.DEFAULT) >= 0) {
      matched = true;
      final int begin = matcher.getBegin();
      final int end = matcher.getEnd();
      // Copies the unmatched bytes between the previous match and this one unchanged.
      result.append(new String(bytes, copied, begin - copied, StandardCharsets.UTF_8));
      // Named-group references are expanded unless the level is Ruby 1.8; a null level counts as a
      // newer one.
      appendReplacement(result, bytes, matcher, regex, replacement, languageLevel != LanguageLevel.RUBY18);
      copied = end;
      // After an empty match the search moves on by one whole UTF-8 character, so it neither loops
      // on the same spot nor splits a character, and at the end it steps by 1 to leave the loop;
      // an empty pattern on "ab" matches at 0, 1 and 2, setting start to 1, 2 and 3.
      start = end == begin ? end + (end < bytes.length ? UTF8Encoding.INSTANCE.length(bytes, end, bytes.length) : 1) : end;
    }
    if (!matched) {
      return null;
    }
    // The tail after the last match is copied once the loop ends.
    result.append(new String(bytes, copied, bytes.length - copied, StandardCharsets.UTF_8));
    return result.toString();
  }

  private static void appendReplacement(StringBuilder result, byte[] bytes, Matcher matcher, Regex regex,
                                        String replacement, boolean namedGroups) {
    // Group positions come from the region of the last search; it may be null, which the group
    // lookup below checks.
    final Region region = matcher.getEagerRegion();
    for (int i = 0; i < replacement.length(); i++) {
      final char c = replacement.charAt(i);
      // An ordinary character, or a lone backslash at the end of the replacement, is copied as it
      // is.
      if (c != '\\' || i + 1 == replacement.length()) {
        result.append(c);
        continue;
      }
      final char next = replacement.charAt(++i);
      int group = -1;
      if (next >= '0' && next <= '9') {
        // \0 to \9 pick a group by its number, and \0, like \&, stands for the whole match.
        group = next - '0';
      }
      else if (next == '&') {
        group = 0;
      }
      else if (next == 'k' && namedGroups && replacement.startsWith("<", i + 1) && replacement.indexOf('>', i) > 0) {
        // \k<name> is expanded only when named groups are on, '<' follows k directly and a '>'
        // comes later; close is the first '>' after k.
        final int close = replacement.indexOf('>', i);
        final byte[] name = replacement.substring(i + 2, close).getBytes(StandardCharsets.UTF_8);
        // The name lies between the '<' at i+1 and close, so \k<year> asks for the group named
        // year.
        group = regex.nameToBackrefNumber(name, 0, name.length, region);
        // i now points at '>', so the loop goes on after the whole reference.
        i = close;
      }
      else if (next == '\\') {
        // A doubled backslash gives one backslash.
        result.append('\\');
        continue;
      }
      else {
        // Any other escape, such as \n, is kept as both of its characters.
        result.append(c).append(next);
        continue;
      }
      int begin = -1;
      int end = -1;
      if (group == 0) {
        begin = matcher.getBegin();
        end = matcher.getEnd();
      }
      else if (region != null && group > 0 && group < region.getNumRegs()) {
        // A group number beyond the pattern's groups, such as \5 with only two groups, keeps begin
        // at -1 and adds nothing.
        begin = region.getBeg(group);
        end = region.getEnd(group);
      }
      // A group that took no part in the match also has begin -1 and expands to nothing.
      if (begin >= 0) {
        result.append(new String(bytes, begin, end - begin, StandardCharsets.UTF_8));
      }
    }
  }
}
