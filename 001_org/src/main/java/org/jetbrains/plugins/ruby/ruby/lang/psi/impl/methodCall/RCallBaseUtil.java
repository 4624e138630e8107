/*
 * Works out which registered call type a Ruby call stands for, starting either from a PSI call
 * element or from a bare AST node. Both paths take the command's name text, look it up by name in
 * RubyCallTypeRegistry, and return UNKNOWN when the call is written as array indexing but the
 * found type doesn't allow that form. The PSI path reads the text inside a read action when the
 * thread lacks read access. The AST path classifies a node only when its parent is a block call, a
 * compound statement or a modifier statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class RCallBaseUtil {
  private RCallBaseUtil() {
  }

  @NotNull
  public static RubyCallType getCallType(@NotNull RCall call) {
    // An invalid element can't be read, so it maps to UNKNOWN before any text is taken.
    if (!call.isValid()) return RubyCallTypes.UNKNOWN;

    PsiElement psiCommand = call.getPsiCommand();
    // For a reference, the text of its value element is looked up rather than the whole reference.
    if (psiCommand instanceof RReference) {
      psiCommand = ((RReference)psiCommand).getValue();
    }

    if (psiCommand == null) return RubyCallTypes.UNKNOWN;
    final PsiElement element = psiCommand;

    final RubyCallTypeRegistry instance = RubyCallTypeRegistry.getInstance();
    final String callName;
    // Reading text needs read access, so when the current thread lacks it the read is wrapped in a
    // read action.
    if (ApplicationManager.getApplication().isReadAccessAllowed()) {
      callName = element.getText();
    } else {
      callName = ApplicationManager.getApplication().runReadAction(
          new Computable<String>() {
            @Override
            public String compute() {
              return element.getText();
            }
          }
      );
    }

    final RubyCallType unknownCallType = instance.getCallType(callName);

    // An indexing form keeps the found type only if that type allows array indexing; otherwise it
    // becomes UNKNOWN.
    if (call instanceof RArrayIndexing &&
        !unknownCallType.canBeArrayIndexing()) {
      return RubyCallTypes.UNKNOWN;
    } else {
      return unknownCallType;
    }
  }

  @NotNull
  public static RubyCallType getCallType(@NotNull ASTNode callNode) {
    // The parent's element type decides whether the node is classified at all; a node without a
    // parent is UNKNOWN.
    ASTNode callExpression = callNode.getTreeParent();
    if (callExpression == null) return RubyCallTypes.UNKNOWN;

    IElementType type = callExpression.getElementType();
    if (blockCallTypes.contains(type)
        || type == RubyElementTypes.COMPOUND_STATEMENT
        || LexicalBNF.MOD_STATEMENTS.contains(type)) {
      // For a qualified command such as A::foo or a.foo, only the last child, the method name, is
      // looked up.
      ASTNode ident = callNode.getFirstChildNode();
      if (ident.getElementType() == RubyElementTypes.COLON_REFERENCE
        || ident.getElementType() == RubyElementTypes.DOT_REFERENCE) {
        ident = ident.getLastChildNode();
      }
      String cmd = ident.getText();
      RubyCallTypeRegistry registry = RubyCallTypeRegistry.getInstance();
      final RubyCallType unknownCallType = registry.getCallType(cmd);
      // Same array-indexing rule as the PSI overload, tested here by the node's element type.
      if (callNode.getElementType() == RubyStubElementTypes.ARRAY_REFERENCE
          && !unknownCallType.canBeArrayIndexing()) {
        return RubyCallTypes.UNKNOWN;
      } else {
        return unknownCallType;
      }
    } else {
      return RubyCallTypes.UNKNOWN;
    }
  }

  /**
   * Parent types of a call that carries a do...end or brace block.
   */
  private static final TokenSet blockCallTypes =
      TokenSet.create(RubyStubElementTypes.DO_BLOCK_CALL, RubyStubElementTypes.BRACE_BLOCK_CALL);
}
