/*
 * Holds a parsed RLBeginStatement node that carries the formatter marker interfaces for wrapping,
 * indentation and last-child handling. It exposes no queries beyond visitor dispatch.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLBeginStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RLBeginStatementImpl extends RPsiElementBaseImpl
        implements RLBeginStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT,
        RWrapLastChild {

  public RLBeginStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRLBeginStatement(this);
    } else {
      // Unlike the sibling statements, this class hands a non-Ruby visitor the element through
      // visitElement directly instead of going through the base class's accept.
      visitor.visitElement(this);
    }
  }
}
