/*
 * A reference for a name that follows a qualifier in a YARD comment, such as the second part of a
 * chained type or class path. The provider builds these in chains, passing the preceding reference
 * as the qualifier and its canonical text as the qualifier string. getRefObjectType resolves that
 * earlier reference and turns its symbol into the type that this name belongs to. A rename splices
 * the new name into the comment text and reparses it, and equality depends only on the element and
 * the range.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReferenceBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;

public class YARDQualifiedReference extends RQualifiedReferenceBase {
    private final PsiElement psiElement;
    private final TextRange range;
    private final RPsiPolyVariantReference qualifierReference;
    private final String elementText;
    private final SymbolFilter completionFilter;

    public YARDQualifiedReference(PsiElement element, RPsiPolyVariantReference qualifierReference, String qualifier,
                                  TextRange range, boolean isModuleOrClass) {
        // The name given to the base class is the part of the element's text that the range
        // covers, while the qualifier is whatever text the caller passes in.
        super(element.getProject(), qualifier, element.getText().substring(range.getStartOffset(),
                range.getEndOffset()));
        this.qualifierReference = qualifierReference;
        this.psiElement = element;
        this.range = range;
        this.elementText = element.getText();
        // Completion is limited to modules and classes only when isModuleOrClass is set; otherwise
        // RQualifiedReference.NAME_FILTER applies.
        this.completionFilter = isModuleOrClass ? Types.MODULE_OR_CLASS.getFilter() : RQualifiedReference.NAME_FILTER;
    }

    public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
        String newText = elementText.substring(0, range.getStartOffset()) + newElementName +
                elementText.substring(range.getEndOffset());
        // The comment text is the copy captured in the constructor, so the range offsets are
        // applied to the text as it was when this reference was created.
        return psiElement.replace(RubyElementFactory.createRubyFile(myProject, newText).getFirstChild());
    }

    public PsiElement bindToElement(@NotNull PsiElement newElement) throws IncorrectOperationException {
        // This returns null without changing the comment.
        return null;
    }

    public TextRange getRangeInElement() {
        return range;
    }

    @NotNull
    protected SymbolFilter createCompletionFilter(boolean codeInsightContext) {
        return completionFilter;
    }

    @NotNull
    public RType getRefObjectType() {
        Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(qualifierReference);
        // An unresolved qualifier gives the empty type rather than null, which keeps the @NotNull
        // contract.
        if (symbol == null) return REmptyType.INSTANCE;
        // The qualifier's symbol is converted into a type with Context.MIXED.
        RType type = RTypeFactory.createTypeBySymbol(symbol, Context.MIXED);
        return type;
    }

    @Override
    public PsiElement getElement() {
        return psiElement;
    }

    @NotNull
    public String getCanonicalText() {
        // The qualifier and the name are joined by the string form of the tCOLON2 token type. The
        // provider passes this text on as the qualifier of the next link, so each part in a chain
        // carries the full text of the parts before it.
        return myQualifier + RubyTokenTypes.tCOLON2.toString() + myName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YARDQualifiedReference)) return false;

        YARDQualifiedReference reference = (YARDQualifiedReference) o;

        // The qualifier and the name are ignored here: two references over the same element and
        // range are equal.
        if (!psiElement.equals(reference.psiElement)) return false;
        if (!range.equals(reference.range)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = psiElement.hashCode();
        // The hash uses the same two fields as equals, which keeps the pair consistent.
        result = 31 * result + range.hashCode();
        return result;
    }


}
