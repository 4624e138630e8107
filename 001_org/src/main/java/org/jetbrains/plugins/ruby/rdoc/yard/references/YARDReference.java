/*
 * An unqualified reference from a span of YARD comment text to a Ruby symbol, looked up relative
 * to a given context element. The name is the substring that the range covers. The filter
 * restricts candidates either to modules and classes or to Types.EMPTY_CONTEXT_RESOLVE_TYPES. A
 * rename splices the new name into the stored text and replaces the element with the reparsed
 * result.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReferenceBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;

public class YARDReference extends RPsiPolyVariantReferenceBase {
    private final TextRange range;
    private final String text;
    private SymbolFilter filter;

    public YARDReference(PsiElement psiElement, TextRange range, RPsiElement contextElement, boolean isModuleOrClass) {
        super(psiElement.getProject(), psiElement, contextElement);
        this.range = range;
        this.text = psiElement.getText();
        // The filter is chosen once here, and createFilter returns it unchanged on every call.
        this.filter = isModuleOrClass ? Types.MODULE_OR_CLASS.getFilter() :
                Types.EMPTY_CONTEXT_RESOLVE_TYPES.getFilter();
    }

    public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
        String newText = text.substring(0, range.getStartOffset()) + newElementName +
                text.substring(range.getEndOffset());
        // The splice uses the text captured at construction, so the range must still match that
        // text. For example, with the range 1..4 in "#foo", renaming to bar gives "#bar".
        return myElement.replace(RubyElementFactory.createRubyFile(myProject, newText).getFirstChild());
    }

    public PsiElement bindToElement(@NotNull PsiElement newElement) throws IncorrectOperationException {
        // This returns null without changing the comment.
        return null;
    }

    protected String getName() {
        // The name is recomputed on each call from the stored text and the range.
        return text.substring(range.getStartOffset(), range.getEndOffset());
    }

    public TextRange getRangeInElement() {
        return range;
    }

    @Override
    protected SymbolFilter createFilter() {
        return filter;
    }
}
