package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDAttrTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDPsiAttrTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDReturnTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDTypeTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDTypedTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RubyFQNTypeComputable;

/**
 * Reads the YARD tags of documentation comments: a comment line starting with "@tag" begins a tag,
 * the lines after it indented deeper than the tag continue its description. Known tags: @param,
 * @type, @return, @raise, @deprecated, @attr, @attr_reader, @attr_writer and @!attribute.
 */
public class YARDParser {
  @NonNls private static final String PARAM = "@param";
  @NonNls private static final String TYPE = "@type";
  @NonNls private static final String RETURN = "@return";
  @NonNls private static final String RAISE = "@raise";
  @NonNls private static final String DEPRECATED = "@deprecated";
  @NonNls private static final String ATTRIBUTE_DIRECTIVE = "@!attribute";

  private YARDParser() {
  }

  /**
   * @return the tags of the comments, in their order
   */
  @NotNull
  public static List<YARDTag> parse(@NotNull final List<PsiComment> comments) {
    final List<YARDTag> tags = new ArrayList<YARDTag>();
    int i = 0;
    while (i < comments.size()) {
      final String commentText = comments.get(i).getText();
      final int textStart = getTextStart(commentText);
      final String line = commentText.substring(textStart);
      if (!line.startsWith("@")) {
        i++;
        continue;
      }
      // The description goes on over the following lines indented deeper than the tag.
      final StringBuilder content = new StringBuilder(line);
      int last = i;
      while (last + 1 < comments.size()) {
        final String next = comments.get(last + 1).getText();
        final int nextStart = getTextStart(next);
        if (nextStart <= textStart || nextStart >= next.length()) break;
        content.append('\n').append(next.substring(nextStart));
        last++;
      }
      final YARDTag tag = createTag(content.toString(), comments, new int[]{i, textStart, last});
      if (tag != null) tags.add(tag);
      i = last + 1;
    }
    return tags;
  }

  /**
   * @param text the types written in a tag's brackets, as "String, Array<String>, nil"
   * @return the type that is any of them (a generic type counts as its class), or null for none
   */
  @Nullable
  public static RTypeComputable parseType(@Nullable final String text) {
    if (text == null) return null;
    final List<RTypeComputable> types = new ArrayList<RTypeComputable>();
    for (String name : splitTypes(text)) {
      final int generic = indexOfAny(name, "<{(");
      final String className = (generic >= 0 ? name.substring(0, generic) : name).trim();
      if (className.length() > 0) types.add(new RubyFQNTypeComputable(className));
    }
    if (types.isEmpty()) return null;
    return types.size() == 1 ? types.get(0) : new UnionTypeComputable(types, text.trim());
  }

  @Nullable
  private static YARDTag createTag(@NotNull final String text, @NotNull final List<PsiComment> comments, @NotNull final int[] range) {
    final int nameEnd = indexOfWhitespace(text, 0);
    final String tagName = text.substring(0, nameEnd);
    String rest = text.substring(nameEnd).trim();

    String types = null;
    if (rest.startsWith("[")) {
      final int close = rest.indexOf(']');
      if (close < 0) return null;
      types = rest.substring(1, close);
      rest = rest.substring(close + 1).trim();
    }

    if (RETURN.equals(tagName)) return new YARDReturnTag(parseType(types), rest);
    if (RAISE.equals(tagName)) return new YARDTypedTag(null, parseType(types), rest, RDocTokenTypes.RAISE);
    if (DEPRECATED.equals(tagName)) return new YARDTypedTag(null, null, rest, RDocTokenTypes.DEPRECATED);

    // The tags below document a name, the first word after the types.
    final int wordEnd = indexOfWhitespace(rest, 0);
    final String name = rest.substring(0, wordEnd);
    String description = rest.substring(wordEnd).trim();
    // "@param name [Types] description" puts the types after the name
    if (types == null && description.startsWith("[") && description.indexOf(']') > 0) {
      types = description.substring(1, description.indexOf(']'));
      description = description.substring(description.indexOf(']') + 1).trim();
    }
    if (name.length() == 0) return null;

    if (PARAM.equals(tagName)) return new YARDParamTag(name, parseType(types), description, comments, range);
    if (TYPE.equals(tagName)) return new YARDTypeTag(name, parseType(types), description);
    if (ATTRIBUTE_DIRECTIVE.equals(tagName)) {
      // "@!attribute [r] name": the brackets hold the access mode here
      DocumentationMember.AccessType accessType = types != null ? YARDAttrTag.getAccessTypeFromModeName(types.trim()) : null;
      if (accessType == null) accessType = DocumentationMember.AccessType.ACCESSOR;
      return new YARDPsiAttrTag(name, accessType, null, description, comments, range);
    }
    final DocumentationMember.AccessType accessType = YARDAttrTag.getAccessTypeFromTagName(tagName);
    if (accessType != null) {
      return new YARDPsiAttrTag(name, accessType, parseType(types), description, comments, range);
    }
    return null;
  }

  /**
   * The offset of the comment's text: after the "#" signs and the spaces after them.
   */
  private static int getTextStart(@NotNull final String commentText) {
    int start = 0;
    while (start < commentText.length() && commentText.charAt(start) == '#') start++;
    while (start < commentText.length() && commentText.charAt(start) == ' ') start++;
    return start;
  }

  private static int indexOfWhitespace(@NotNull final String text, final int from) {
    int i = from;
    while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
    return i;
  }

  private static int indexOfAny(@NotNull final String text, @NotNull final String chars) {
    for (int i = 0; i < text.length(); i++) {
      if (chars.indexOf(text.charAt(i)) >= 0) return i;
    }
    return -1;
  }

  /**
   * The comma-separated types, not splitting inside the brackets of a generic type.
   */
  @NotNull
  private static List<String> splitTypes(@NotNull final String text) {
    final List<String> result = new ArrayList<String>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '<' || c == '{' || c == '(') depth++;
      else if (c == '>' || c == '}' || c == ')') depth--;
      else if (c == ',' && depth == 0) {
        result.add(text.substring(start, i).trim());
        start = i + 1;
      }
    }
    result.add(text.substring(start).trim());
    return result;
  }

  /**
   * Any of several types; its text is the list as written.
   */
  private static class UnionTypeComputable implements RTypeComputable {
    private final List<RTypeComputable> myTypes;
    private final String myText;

    UnionTypeComputable(@NotNull final List<RTypeComputable> types, @NotNull final String text) {
      myTypes = types;
      myText = text;
    }

    @Override
    @NotNull
    public RType getType(@NotNull final Project project, @Nullable final PsiElement element) {
      RType result = myTypes.get(0).getType(project, element);
      for (int i = 1; i < myTypes.size(); i++) {
        result = RTypeUtil.union(result, myTypes.get(i).getType(project, element));
      }
      return result;
    }

    @Override
    public String toString() {
      return myText;
    }
  }
}
