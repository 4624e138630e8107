/*
 * PSI element for the body of a Ruby heredoc, with its own visitor callback. The body does not
 * hold its id itself: getId reads it from the heredoc end token that follows the body, and
 * RHeredocIdImpl compares that id with the marker's name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RHeredocValueImpl extends RStringLiteralBase implements RHeredocValue {

  public RHeredocValueImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRHeredocValue(this);
    } else {
      super.accept(visitor);
    }
  }

  @Nullable
  public String getId() {
    PsiElement nextSibling = this.getNextSibling();
    // Whitespace and end-of-line tokens between the body and its terminator are skipped; any other
    // element stops the scan.
    while (nextSibling != null &&
            (nextSibling instanceof PsiWhiteSpace || nextSibling.getNode().getElementType() == RubyTokenTypes.tEOL)) {
      nextSibling = nextSibling.getNextSibling();
    }
    if (nextSibling != null) {
      final IElementType nextElemType = nextSibling.getNode().getElementType();
      // Both plain and indented end tokens count. If the next real sibling is neither, or there is
      // none, the id is null, and RHeredocIdImpl treats a null id as matching any marker.
      if (nextElemType == RubyTokenTypes.tHEREDOC_END || nextElemType == RubyTokenTypes.tHEREDOC_INDENTED_END) {
        return nextSibling.getText();
      }
    }
    return null;
  }
}
