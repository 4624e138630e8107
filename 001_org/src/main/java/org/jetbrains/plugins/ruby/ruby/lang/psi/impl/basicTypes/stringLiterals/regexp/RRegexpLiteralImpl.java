/*
 * Models a Ruby regexp literal as a syntax-tree element that reports its type as the Regexp class
 * and can host an injected regular-expression language. The base class uses isBeginning and
 * isEnding to find the literal's delimiter tokens. updateText swaps in a freshly parsed node when
 * injected text is edited. createLiteralTextEscaper hands RegexpLiteralTextEscaper the job of
 * mapping between the host text and the injected text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;

public class RRegexpLiteralImpl extends RStringLiteralBase implements RRegexpLiteral, PsiLanguageInjectionHost {

    public RRegexpLiteralImpl(ASTNode astNode) {
        super(astNode);
    }

    @Override
    @NotNull
    public RType getType() {
        // The type is built from the class name Regexp, resolved in the context of this element.
        return RTypeFactory.createTypeClassName("Regexp", this);
    }

    @Override
    public boolean isValidHost() {
        // Every regexp literal counts as a valid host; RegexpInjector decides whether anything is
        // actually injected.
        return true;
    }

    @Override
    public PsiLanguageInjectionHost updateText(@NotNull String s) {
        ASTNode ourNode = getNode();
        ASTNode parent = ourNode.getTreeParent();
        // The new text is parsed as an expression in this element's context, and the result is
        // cast to RRegexpLiteralImpl below, so the text must parse to a regexp literal.
        ASTNode newNode = RubyElementFactory.createExpressionFromText(this, s).getNode();
        assert newNode != null;
        // This element is detached from the tree after the swap, so callers must keep using the
        // returned element instead.
        parent.replaceChild(ourNode, newNode);
        return (RRegexpLiteralImpl)newNode.getPsi();
    }

    @NotNull
    @Override
    public LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
        return new RegexpLiteralTextEscaper(this);
    }

    @Override
    protected boolean isBeginning(@Nullable IElementType type) {
        // Any token in the beginnings set opens a literal, while a single token type closes it.
        return TokenBNF.tREGEXP_BEGINNINGS.contains(type);
    }

    @Override
    protected boolean isEnding(@Nullable IElementType type) {
        return RubyTokenTypes.tREGEXP_END == type;
    }
}
