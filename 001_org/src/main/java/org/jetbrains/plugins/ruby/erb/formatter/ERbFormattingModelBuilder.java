/*
 * Builds the formatting model for ERb files whose template data language is XML or ERb itself.
 * Other data languages go to the generic template-language builder. For those two languages, it
 * builds one RHTML root block whose kind and indent depend on the element being formatted. One
 * case covers the whole HTML document, one covers an XML attribute or attribute value in an ERb
 * view provider, and one covers anything else. A single document model and policy built from the
 * settings are shared by the block tree.
 */
package org.jetbrains.plugins.ruby.erb.formatter;

import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.templateLanguages.SimpleTemplateLanguageFormattingModelBuilder;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileViewProvider;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.RHTMLPolicy;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks.RHTMLBlock;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks.RHTMLHtmlBlock;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers.RHTMLFormatterUtil;

public class ERbFormattingModelBuilder extends SimpleTemplateLanguageFormattingModelBuilder {

    private static final boolean DEBUG_MODE = false;


    @Override
    @NotNull
    public FormattingModel createModel(@NotNull final PsiElement element, final CodeStyleSettings settings) {
        final PsiFile containingFile = element.getContainingFile();
        // The cast assumes the containing file's view provider is a template-language provider;
        // any other provider throws ClassCastException here.
        final TemplateLanguageFileViewProvider viewProvider = (TemplateLanguageFileViewProvider) containingFile.getViewProvider();
        final Language templateDataLanguage = viewProvider.getTemplateDataLanguage();

        if (!(templateDataLanguage instanceof XMLLanguage) && !(templateDataLanguage instanceof ERbLanguage)) {
            return super.createModel(element, settings);
        }

        return createErbModel(element, settings, containingFile, viewProvider);
    }

    private static FormattingModel createErbModel(PsiElement element, CodeStyleSettings settings, PsiFile containingFile, TemplateLanguageFileViewProvider viewProvider) {
        // The document model covers the whole containing file even when only a sub-element is
        // formatted. The policy pairs this model with the code style settings for the blocks.
        final FormattingDocumentModelImpl model = FormattingDocumentModelImpl.createOn(containingFile);
        final RHTMLPolicy policy = new RHTMLPolicy(settings, model);
        ASTNode astNode = element.getNode();

        assert astNode != null;
        assert containingFile != null;

        AbstractBlock block;
        IElementType elementType = astNode.getElementType();
        if (elementType == XmlElementType.HTML_DOCUMENT) {
            // The HTML document node belongs to the template data tree. The block is built from
            // the RHTML element that starts at the same offset, so ERb tags take part in
            // formatting.
            final PsiElement baseElement = RHTMLFormatterUtil.findRHTMLElementByStartOffset(viewProvider, astNode.getStartOffset(), true);
            assert baseElement != null;
            final ASTNode node = baseElement.getNode();

            assert node != null;
            block = new RHTMLBlock(node, Indent.getNoneIndent(), null, policy);
        } else if (viewProvider instanceof ERbFileViewProvider &&
                (element instanceof XmlAttribute || element instanceof XmlAttributeValue)) {
            /* formatter for RHTML attributes as XML <aaa attr=""/> */
            block = new RHTMLHtmlBlock(astNode, null, null, policy, Indent.getNoneIndent(), viewProvider, element.getTextRange());
            return FormattingModelProvider.createFormattingModelForPsiFile(containingFile, block, settings);
        } else {
            // An absolute none indent places the root block at column zero rather than relative to
            // any parent.
            block = new RHTMLBlock(astNode, Indent.getAbsoluteNoneIndent(), null, policy);
        }

        return FormattingModelProvider.createFormattingModelForPsiFile(containingFile, block, settings);
    }
}
