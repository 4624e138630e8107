package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.erb.psi.impl.ERbRubyInjectionTagImpl;

/**
 * Makes the ERb tree: template text stays as tokens under the file node, each Ruby tag becomes a
 * RUBY_INJECTION_TAG node holding its delimiters and code. Comments reach the tree as comment
 * tokens, as the parser definition names them.
 */
public class ERbParser implements PsiParser {
  @NotNull
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    final PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      if (ERbTokenTypes.RUBY_INJECTION_STARTS.contains(builder.getTokenType())) {
        parseInjection(builder);
      }
      else {
        builder.advanceLexer();
      }
    }
    rootMarker.done(root);
    final ASTNode tree = builder.getTreeBuilt();
    bindInjections(tree);
    return tree;
  }

  private static void parseInjection(PsiBuilder builder) {
    final PsiBuilder.Marker tag = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == ERbTokenTypes.RUBY_CODE_IN_ERB) {
      builder.advanceLexer();
    }
    if (ERbTokenTypes.RUBY_INJECTION_ENDS.contains(builder.getTokenType())) {
      builder.advanceLexer();
    }
    else {
      builder.error("'%>' expected");
    }
    tag.done(ERbElementTypes.RUBY_INJECTION_TAG);
  }

  /** The ERb nodes' PSI is made here, not by the parser definition. */
  private static void bindInjections(ASTNode node) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == ERbElementTypes.RUBY_INJECTION_TAG) {
        ((TreeElement)child).setPsi(new ERbRubyInjectionTagImpl(child));
      }
    }
  }
}
