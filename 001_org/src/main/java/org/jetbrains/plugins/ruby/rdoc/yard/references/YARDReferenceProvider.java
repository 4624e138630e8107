/*
 * Produces references for a YARD comment element by walking its lexer tokens in one pass.
 * Parameter names become parameter references bound to the documented method or directive. Type
 * names inside param, return or type tags, and names met after a hash, before a hash, or after
 * "see", "look" or "more", become symbol references. Names linked by separators are chained, and
 * each later part becomes a qualified reference whose qualifier is the earlier one. The chains are
 * tracked in local variables that other tokens reset.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.HashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDUtil;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDMethodDirective;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class YARDReferenceProvider extends PsiReferenceProvider {
    /**
     * Only these tokens keep a chain of names alive between two name tokens.
     */
    private static final TokenSet separatorTokens = TokenSet.create(RDocTokenTypes.HASH, RDocTokenTypes.DELIMITER);
    /**
     * A name right after one of these exact lowercase words, separated by whitespace, is treated
     * as a module or class reference.
     */
    private static final HashSet<String> referenceWords = new HashSet<String>(Arrays.asList("see", "look", "more"));

    private static YARDReferenceProvider instance;

    /**
     * Creates the one shared provider lazily on the first call and returns it on every call after
     * that.
     */
    public static YARDReferenceProvider getInstance() {
        if(instance == null) {
            instance = new YARDReferenceProvider();
        }
        return instance;
    }

    private YARDReferenceProvider() {

    }

    @NotNull
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element,
                                                 @NotNull ProcessingContext context) {
        RPsiElement container = YARDUtil.getContainerByYARDComment(element);
        YARDMethodDirective method = YARDUtil.getDocContainerByYARDComment(element);
        final String text = element.getText();

        // These flags test whether the raw text contains the string form of each tag's token type,
        // and they gate the scan for type references below.
        final boolean paramCase = text.contains(RDocTokenTypes.PARAM.toString());
        final boolean returnCase = text.contains(RDocTokenTypes.RETURN.toString());
        final boolean typeCase = text.contains(RDocTokenTypes.TYPE_TAG.toString());

        // If neither a documented element nor a method directive is found, the element gets no
        // references at all.
        if (container != null || method != null) {
            if (container == null) {
                // When only a directive was found, the enclosing RContainer becomes the lookup
                // context, and it stays null if there is none.
                container = (RPsiElement) PsiTreeUtil.getParentOfType(element, RContainer.class);
            }

            final List<PsiReference> references = new ArrayList<PsiReference>();
            final List<Pair<IElementType, TextRange>> lexerInfo = YARDUtil.getLexerInfo(text);
            PsiReference previousTypeReference = null;
            RPsiPolyVariantReference previous = null;
            IElementType previousTokenType = null;

            for (int i = 0; i < lexerInfo.size(); i++) {
                final Pair<IElementType, TextRange> info = lexerInfo.get(i);
                final IElementType currentTokenType = info.getFirst();
                final TextRange range = info.getSecond();
                RPsiPolyVariantReference current = null;

                // A real method is preferred; the directive's arguments are used only when the
                // container is not an RMethod. The instanceof test is false for a null method, so
                // nothing is added then.
                if(paramCase && currentTokenType == RDocTokenTypes.PARAM_NAME) {
                    if(container instanceof RMethod) {
                        references.add(new YARDParameterReference(element, range, (RMethod) container));
                    }
                    else if(method instanceof YARDMethodDirective) {
                        references.add(new YARDDocumentationParameterReference(element, range, method.getArguments()));
                    }
                }
                // Every reference below needs the container as its lookup context, so without one
                // only parameter references are produced.
                if (container == null) {
                    continue;
                }

                if(paramCase || returnCase || typeCase) {
                    // For example, with Foo::Bar as a type, the TYPE token Foo gives a
                    // module-or-class YARDReference, COLON2 leaves the chain intact, and Bar
                    // becomes a qualified reference whose qualifier is Foo's reference. Any other
                    // token resets the chain.
                    if(currentTokenType == RDocTokenTypes.TYPE) { // look for module or class name in type section
                        if(previousTypeReference == null) {
                            current = new YARDReference(element, range, container, true);
                        }
                        else {
                            current = new YARDQualifiedReference(element, (RPsiPolyVariantReference) previousTypeReference,
                                    ((RPsiPolyVariantReference) previousTypeReference).getCanonicalText(), range, false);
                        }
                        previousTypeReference = current;
                        references.add(current);
                    }
                    else if(currentTokenType != RDocTokenTypes.COLON2) {
                        previousTypeReference = null;
                    }
                }

                if (currentTokenType == RDocTokenTypes.CID) {
                    if (previous != null) {
                        // This name follows an earlier name across a HASH or DELIMITER, so it is
                        // resolved relative to that earlier reference.
                        current = new YARDQualifiedReference(element, previous, previous.getCanonicalText(), range, false);
                    }
                    else {
                        if (previousTokenType == RDocTokenTypes.HASH) {
                            // A name right after a hash, as in "#foo", uses the general filter
                            // rather than the module-or-class filter.
                            current = new YARDReference(element, range, container, false);
                        }
                        else if (i != lexerInfo.size() - 1 && RDocTokenTypes.HASH == lexerInfo.get(i + 1).getFirst()
                                && Character.isUpperCase(text.charAt(range.getStartOffset()))) {
                            // A capitalised name followed by a hash, as in "Foo#bar", is taken as
                            // a module or class.
                            current = new YARDReference(element, range, container, true);
                        }
                        else if(previousTokenType == RDocTokenTypes.WHITESPACE && i > 1) {
                            // a name right after "see", "look" or "more"
                            Pair<IElementType, TextRange> pair = lexerInfo.get(i - 2);
                            // The token two back is checked, skipping the whitespace. For example,
                            // "see Foo" lexes as CID, WHITESPACE, CID, and the word "see" is then
                            // taken from that first CID's range.
                            if(pair.getFirst() == RDocTokenTypes.CID) {
                                String word = text.substring(pair.getSecond().getStartOffset(), pair.getSecond()
                                        .getEndOffset());

                                if(referenceWords.contains(word)) {
                                    current = new YARDReference(element, range, container, true);
                                }
                            }
                        }
                    }
                    // This is set even when current is null, so a name that produced no reference
                    // breaks the chain for the names that follow.
                    previous = current;
                    if (current != null) {
                        references.add(current);
                    }
                }
                else {
                    // For example, in "Foo#bar" the HASH keeps Foo's reference as previous, so bar
                    // becomes a qualified reference under it.
                    if (!separatorTokens.contains(currentTokenType)) {
                        previous = null;
                    }
                }

                // This is remembered so the next token can test whether it directly follows a hash
                // or whitespace.
                previousTokenType = currentTokenType;
            }

            // The references are returned in the order their tokens appear in the comment text.
            return ArrayUtil.toObjectArray(references, PsiReference.class);
        }

        return PsiReference.EMPTY_ARRAY;

    }
}
