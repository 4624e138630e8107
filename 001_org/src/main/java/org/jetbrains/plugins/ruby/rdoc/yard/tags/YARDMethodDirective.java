package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.DocumentationSymbolProducer;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

/**
 * "@!method name(arguments)" with the tags written under it: it documents a method that no "def"
 * in the file defines. A name starting with "self." is a class method.
 */
public class YARDMethodDirective extends YARDTag implements DocumentationSymbolProducer {
  private static final String SELF_PREFIX = "self.";

  private final DocumentationMethod myMethod;
  private final List<YARDTag> myTags;

  /**
   * @param signature the text after "@!method", as "find(id, options = {})"
   * @param tags the tags written under the directive
   */
  public YARDMethodDirective(@NotNull String signature, @NotNull List<YARDTag> tags, @Nullable String content) {
    this(new DocumentationMethod(stripSelf(signature.trim()), signature.trim().startsWith(SELF_PREFIX) ? Type.CLASS_METHOD : Type.INSTANCE_METHOD),
         tags, content);
  }

  private YARDMethodDirective(@NotNull DocumentationMethod signature, @NotNull List<YARDTag> tags, @Nullable String content) {
    super(signature.getName(), content, RDocTokenTypes.METHOD_DIRECTIVE);
    myMethod = new DocumentationMethod(signature.getName(), signature.getType(), signature.getArguments(), getReturnType(tags));
    myTags = tags;
  }

  private static String stripSelf(String signature) {
    return signature.startsWith(SELF_PREFIX) ? signature.substring(SELF_PREFIX.length()) : signature;
  }

  @Nullable
  private static RTypeComputable getReturnType(List<YARDTag> tags) {
    for (YARDTag tag : tags) {
      if (tag instanceof YARDReturnTag) return ((YARDReturnTag)tag).getType();
    }
    return null;
  }

  @NotNull
  public List<ArgumentInfo> getArguments() {
    return myMethod.getArguments();
  }

  /**
   * @return the tags written under the directive, as its @param and @return tags
   */
  @NotNull
  public List<YARDTag> getTags() {
    return myTags;
  }

  @NotNull
  public Collection<DocumentationSymbol> createDocumentationSymbols() {
    return Collections.<DocumentationSymbol>singletonList(myMethod);
  }
}
