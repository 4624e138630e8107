/*
 * Decides, for one child block of the Ruby formatter, whether it must start on a new line, must
 * not, or has no wrap at all (null). The rules are checked in a fixed order and the first match
 * returns. The global KEEP_LINE_BREAKS setting and embedded-code parents are checked first. Marker
 * types on the child are checked next, then types on the parent block's PSI element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.EmbeddedRubyCodeElementType;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RNotWrapped;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrappedAlways;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyWrapProcessor {
  private RubyWrapProcessor() {
  }

  @Nullable
  public static Wrap getChildWrap(@NotNull RubyBlock parent,
                                  @Nullable ASTNode prevNode,
                                  @NotNull ASTNode child,
                                  CommonCodeStyleSettings commonSettings,
                                  boolean isLastChild) {
    // When the settings drop existing line breaks, no child gets a wrap, so every rule below is
    // skipped.
    if(!commonSettings.KEEP_LINE_BREAKS) {
      return null;
    }

    final PsiElement parentElement = parent.getNode().getPsi();

    // The null checks guard the three-step chain to the grandparent node. Blocks directly inside
    // an embedded Ruby code element get no wrap.
    if(parentElement != null && parentElement.getParent() != null && parentElement.getParent().getNode() != null) {
      if(parentElement.getParent().getNode().getElementType() instanceof EmbeddedRubyCodeElementType) {
        return null;
      }
    }

    final PsiElement childElement = child.getPsi();
    if(childElement instanceof RNotWrapped) {  // Special check for items that shouldn't be wrapped
      // This branch runs before all others, so an RNotWrapped child never reaches the last-child
      // or compound-statement rules below. Its wrap is NONE unless the node just before it is a
      // comment.
      if(prevNode != null && prevNode.getPsi() instanceof PsiComment) {
        return Wrap.createWrap(WrapType.ALWAYS, true);
      }
      return Wrap.createWrap(WrapType.NONE, true);
    }

    else if(childElement instanceof RWrappedAlways) {
      // A structure element that is also always-wrapped breaks only inside a compound, body or
      // container parent. Under any other parent it does not return here and falls through to the
      // parent-based rules.
      if(childElement instanceof RFormatStructureElement) {
        if((parentElement instanceof RCompoundStatement) || (parentElement instanceof RBodyStatement) || (parentElement instanceof RContainer)) {
          return Wrap.createWrap(WrapType.ALWAYS, true);
        }
      }
      else {
        return Wrap.createWrap(WrapType.ALWAYS, true);
      }
    }

    // The caller supplies isLastChild, which lets a parent of this kind force only its final child
    // onto a new line.
    if((parentElement instanceof RWrapLastChild) && isLastChild) {
      return Wrap.createWrap(WrapType.ALWAYS, true);
    }
    else if((parentElement instanceof RWrapCOMPSTMT) && (childElement instanceof RCompoundStatement)) {
      return Wrap.createWrap(WrapType.ALWAYS, true);
    }

    // Null means no wrap object for this child, the same result as the early exits above.
    return null;
  }
}
