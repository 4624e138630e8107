/*
 * Gathers the symbols that a Ruby container declares only in its comments. First it scans comments
 * for RDoc directives such as ":method:" and ":attr_accessor:". Then it parses comment lists with
 * YARDParser and keeps symbols from attribute tags and from symbol-producing tags. A LinkedHashSet
 * keeps first-found order and drops repeats by the symbols' equality. findDeclaringComment works
 * the other way, finding the comment that names a given symbol.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember.AccessType;
import org.jetbrains.plugins.ruby.rdoc.yard.DocumentationSymbolProducer;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDAttrTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;

public class RDocMembersUtil {

  private static final String methodTag = ":method:";
  private static final String singletonMethodTag = ":singleton-method:";
  private static final String attrTag = ":attr:";
  private static final String attrReaderTag = ":attr_reader:";
  private static final String attrWriterTag = ":attr_writer:";
  private static final String attrAccessorTag = ":attr_accessor:";


  /**
   * The container must be an RContainerBase, or the cast throws ClassCastException; comments are
   * taken both from the container and from its body.
   */
  public static Set<DocumentationSymbol> collectDocumentationSymbols(final RDocumentationSymbolsHolder container) {
    Set<DocumentationSymbol> docSymbols = new LinkedHashSet<DocumentationSymbol>();
    RContainerBase holder = (RContainerBase) container;

    collectSymbolsFromComments(docSymbols, PsiTreeUtil.collectElementsOfType(holder, PsiComment.class));
    collectSymbolsFromComments(docSymbols, PsiTreeUtil.collectElementsOfType(holder.getBody(), PsiComment.class));

    //collect local doc comments and try to extract yard tags from them
    addAttrSymbols(docSymbols, holder);

    addProducedSymbols(docSymbols, ContainerUtil.newArrayList(PsiTreeUtil.collectElementsOfType(holder, PsiComment.class)));
    addProducedSymbols(docSymbols, ContainerUtil.newArrayList(PsiTreeUtil.collectElementsOfType(holder.getBody(), PsiComment.class)));

    return docSymbols;
  }

  private static void addAttrSymbols(Set<DocumentationSymbol> docSymbols, RContainerBase holder) {
    // Only the container's own documentation comments are parsed here, and only YARDAttrTag
    // results are kept.
    List<PsiComment> comments = RubyCommentsUtil.getPsiComments(holder);
    List<YARDTag> tags = YARDParser.parse(comments);
    for (YARDTag tag : tags) {
      if (tag instanceof YARDAttrTag) {
        docSymbols.addAll(((YARDAttrTag) tag).createDocumentationSymbols());
      }
    }
  }

  private static void addProducedSymbols(Set<DocumentationSymbol> docSymbols, List<PsiComment> comments) {
    for (YARDTag tag : YARDParser.parse(comments)) {
      if (tag instanceof DocumentationSymbolProducer) {
        docSymbols.addAll(((DocumentationSymbolProducer) tag).createDocumentationSymbols());
      }
    }
  }

  private static void collectSymbolsFromComments(Set<DocumentationSymbol> docSymbols, Collection<PsiComment> comments) {
    for (PsiComment comment : comments) {
      // Drops the leading comment sign and surrounding space, so "# :attr_reader: size" becomes
      // ":attr_reader: size" before the prefix tests.
      String text = comment.getText().substring(1).trim();
      // None of the prefixes starts another, so branch order never changes the result; a comment
      // matching none adds nothing.
      if (text.startsWith(methodTag)) {
        docSymbols.add(new DocumentationMethod(stripPrefix(text, methodTag), Type.INSTANCE_METHOD));
      } else if (text.startsWith(singletonMethodTag)) {
        docSymbols.add(new DocumentationMethod(stripPrefix(text, singletonMethodTag), Type.CLASS_METHOD));
      } else if (text.startsWith(attrTag)) {
        // A plain ":attr:" directive is treated like ":attr_reader:", giving a read-only member.
        docSymbols.add(new DocumentationMember(stripPrefix(text, attrTag), Type.FIELD_READER, AccessType.READER));
      } else if (text.startsWith(attrReaderTag)) {
        docSymbols.add(new DocumentationMember(stripPrefix(text, attrReaderTag), Type.FIELD_READER, AccessType.READER));
      } else if (text.startsWith(attrWriterTag)) {
        docSymbols.add(new DocumentationMember(stripPrefix(text, attrWriterTag), Type.FIELD_WRITER, AccessType.WRITER));
      } else if (text.startsWith(attrAccessorTag)) {
        // An accessor yields two members: "# :attr_accessor: speed" gives a reader "speed" and a
        // writer "speed=", both marked ACCESSOR.
        docSymbols.add(new DocumentationMember(stripPrefix(text, attrAccessorTag), Type.FIELD_READER, AccessType.ACCESSOR));
        docSymbols.add(new DocumentationMember(stripPrefix(text, attrAccessorTag) + "=", Type.FIELD_WRITER, AccessType.ACCESSOR));
      }
    }
  }

  /**
   * @return the first comment of the container (its documentation, then the comments in it) where a
   * directive or tag names the member, as "# :method: spin" or "# @attr [Integer] weight"; null if none
   */
  @Nullable
  public static PsiComment findDeclaringComment(final RContainerBase holder, final DocumentationSymbol symbol) {
    // A writer such as "speed=" is searched as "speed", since comments name the attribute without
    // the "=".
    final String name = StringUtil.trimEnd(symbol.getName(), "=");
    // Matches "#" signs, a ":directive:" or "@tag" (optionally "@!"), an optional bracketed type
    // list and "self.", then the quoted name; the lookahead keeps "spin" from matching "spinner".
    final Pattern declaration = Pattern.compile("^#+\\s*(:[\\w-]+:|@!?\\w+)\\s*(\\[[^\\]]*\\]\\s*)?(self\\.)?" + Pattern.quote(name) + "(?!\\w)");
    // Documentation comments come first, so they win over inner comments; the list is copied so
    // the inner comments can be appended.
    final List<PsiComment> comments = new ArrayList<PsiComment>(RubyCommentsUtil.getPsiComments(holder));
    comments.addAll(PsiTreeUtil.collectElementsOfType(holder, PsiComment.class));
    for (PsiComment comment : comments) {
      if (declaration.matcher(comment.getText()).find()) return comment;
    }
    return null;
  }

  /**
   * Callers check first that s starts with prefix; the whole trimmed remainder becomes the symbol
   * name.
   */
  private static String stripPrefix(String s, String prefix) {
    return s.substring(prefix.length()).trim();
  }

}
