/*
 * The tree element of an ERb tag, whose text is the text of its Ruby code token.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

public class ERbRubyInjectionTagImpl extends ASTWrapperPsiElement implements ERbRubyInjectionTag {
  public ERbRubyInjectionTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public String getTagText() {
    final ASTNode code = getNode().findChildByType(ERbTokenTypes.RUBY_CODE_IN_ERB);
    // A tag with no Ruby code child gives an empty string, not null, as the contract requires.
    return code != null ? code.getText() : "";
  }

  @Override
  public String toString() {
    return "ERbRubyInjectionTag";
  }
}
