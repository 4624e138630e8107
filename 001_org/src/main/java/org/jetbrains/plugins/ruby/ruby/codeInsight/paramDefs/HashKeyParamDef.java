/*
 * Offers completion, inspection and resolution for Ruby hash keys passed as a method argument,
 * with the allowed keys supplied by a ParamDefHash. getAllVariants asks the hash definition for
 * its keys and drops keys already written earlier in the same hash literal, found through
 * findSiblingKeys and collectKeysBefore. It turns each remaining key into lookup elements in
 * "key:" and ":key" forms through createHashKeyCompletionVariant. That method's insert handler
 * either moves the caret past the separator of an existing association or writes " => " or " "
 * after a new key. inspectReference warns on unknown keys and on strings used for symbol keys, and
 * resolveReference hands off to the hash definition.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefHash;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class HashKeyParamDef extends ParamDef {
    /**
     * Source of every key list, symbol-key check, optionality flag and key resolution this class
     * uses.
     */
    private final ParamDefHash hashDef;

    public HashKeyParamDef(final ParamDefHash paramDefHash) {
        this.hashDef = paramDefHash;
    }

    @Override
    public Collection<? extends LookupElement> getAllVariants(final ParamContext context) {
        final List<LookupElement> result = new ArrayList<LookupElement>();

        final RPsiElement valueElement = context.getValueElement();
        final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(valueElement);
        // When true the "key:" form is suppressed, so only the ":key" style variant is offered.
        final boolean isSymbolCompletion = valueElement instanceof RSymbol || languageLevel == LanguageLevel.RUBY18;
        // A symbol being typed already has its colon, so the suffix is empty. Example: for key
        // "foo" on a plain identifier at 1.9 level, the variants are "foo:" and ":foo"; for an
        // RSymbol only the second branch runs and offers "foo".
        final String completionSuffix = valueElement instanceof RSymbol ? "" : ":";
        final Set<String> siblingKeys = findSiblingKeys(valueElement);
        for (String key : this.hashDef.getKeys(context)) {
            // Symbol keys cannot be written as a string, so they are not offered while the user
            // types inside a string.
            if (this.hashDef.isSymbolKey(context, key) && valueElement instanceof RBaseString) {
                continue;
            }
            if (!siblingKeys.contains(key)) {
                // Ruby 1.9 style "key: value"
                if (!isSymbolCompletion) {
                    // Passing true makes the insert handler add a single space after a new key
                    // rather than " => ".
                    result.add(createHashKeyCompletionVariant(key + completionSuffix, valueElement, true));
                }
                // Ruby 1.8 style ":key => value"
                if (!this.hashDef.acceptsOnly19() && !(valueElement instanceof RAssocKey)) {
                    // Skipped when the definition only accepts 1.9 syntax, or when the element is
                    // already an RAssocKey written in "key:" form.
                    result.add(createHashKeyCompletionVariant(completionSuffix + key, valueElement, false));
                }
            }
        }
        return result;
    }

    /**
     * Only an element sitting inside an association whose parent is an assoc list or a list of
     * expressions has siblings; anything else gets an empty set, so no key is filtered out.
     */
    private static Set<String> findSiblingKeys(RPsiElement element) {
        if (element.getParent() instanceof RAssoc) {
            final RAssoc assoc = (RAssoc)element.getParent();
            if (assoc.getParent() instanceof RAssocList) {
                return collectKeysBefore(((RAssocList)assoc.getParent()).getElements(), assoc);
            } else if (assoc.getParent() instanceof RListOfExpressions) {
                return collectKeysBefore(((RListOfExpressions)assoc.getParent()).getElements(), assoc);
            }
        }
        return Collections.emptySet();
    }

    /**
     * Walks the elements in list order, skipping the current association and stopping at the first
     * element that starts after the current association ends. Keys are recorded as their element
     * text, which is then matched against the definition's key strings.
     */
    private static Set<String> collectKeysBefore(List<RPsiElement> elements, RAssoc assoc) {
        final Set<String> keys = new HashSet<String>();
        for (RPsiElement e : elements) {
            if (e == assoc) {
                continue;
            }
            if (e.getTextRange().getStartOffset() > assoc.getTextRange().getEndOffset()) {
                break;
            }
            if (e instanceof RAssoc) {
                final RPsiElement key = ((RAssoc)e).getKey();
                if (key != null) {
                    keys.add(RubyPsiUtil.getInstance().getElementText(key));
                }
            }
        }
        return keys;
    }

    @NotNull
    @Override
    public InspectionResult inspectReference(final ParamContext context) {
        final RPsiElement valueElement = context.getValueElement();

        if (!(valueElement.getParent() instanceof RAssoc)) {
            // Not part of an association, so the hash check reports itself as not applicable.
            return InspectionResult.createNotApplicableResult(valueElement, "hash");
        }

        // no warnings
        if (this.hashDef.areKeysOptional() || !(valueElement instanceof RSymbol || valueElement instanceof RStringLiteral)) {
            // With optional keys, or with a value that is neither a symbol nor a string literal,
            // such as a variable, nothing is checked.
            return InspectionResult.createOkResult(valueElement);
        }

        final String elementText = RubyPsiUtil.getInstance().getElementText(valueElement);
        final Object foundKey = this.hashDef.getKey(context, elementText);
        // The definition does not know this key, so the warning shows the key's raw text.
        if (foundKey == null) {
            return InspectionResult.createWarningResult(
                    valueElement,
                    RBundle.message("inspection.paramdef.hash.unexpected.key", valueElement.getText())
            );
        } else if (this.hashDef.isSymbolKey(context, elementText) && (valueElement instanceof RStringLiteral)) {
            // A known symbol key written as a string literal triggers a type warning that shows
            // the string's content.
            return InspectionResult.createWarningResult(valueElement, RBundle.message("inspection.paramdef.hash.unexpected.key.type", ((RStringLiteral)valueElement).getContent()));
        }

        // OK in other cases
        return InspectionResult.createOkResult(valueElement);
    }

    /**
     * child is the element being completed. symbol chooses the separator that is written when no
     * association exists yet: a space when true, " => " when false.
     */
    public static LookupElement createHashKeyCompletionVariant(String lookupString,
                                                        final RPsiElement child, final boolean symbol) {
        final InsertHandler<LookupElement> insertHandler = new InsertHandler<LookupElement>() {
            @Override
            public void handleInsert(InsertionContext context, LookupElement item) {
                final Editor editor = context.getEditor();
                final int tailOffset = context.getTailOffset();
                final PsiElement parent = child.getParent();
                int caretOffset;

                // Inside an existing association only the caret moves; the separator and the value
                // already exist.
                if (parent instanceof RAssoc) {
                    // Editing existing association
                    int changeCaretOffset = 0;

                    final RAssoc assoc = (RAssoc) parent;
                    final RPsiElement keyElement = assoc.getKey();
                    // Both asserts need the association to have a key and a last child; the caret
                    // arithmetic below uses both.
                    assert keyElement != null;
                    final PsiElement lastChild = assoc.getLastChild();
                    assert lastChild != null;

                    final int identifierEndOffset = context.getOffsetMap().getOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET);

                    // When completing a key already in "key:" form, a doubled colon at the
                    // identifier end is collapsed to one, and the caret is moved back by the
                    // deleted character.
                    if (keyElement instanceof RAssocKey) {
                        // Handle strings (entered TAB in :frob<caret>:: string)
                        final char c = editor.getDocument().getCharsSequence().charAt(identifierEndOffset - 1);
                        final char c2 = editor.getDocument().getCharsSequence().charAt(identifierEndOffset);
                        if (c == ':' && c2 == ':') {
                            editor.getDocument().deleteString(identifierEndOffset - 1, identifierEndOffset);
                            changeCaretOffset--;
                        }
                    }

                    // Adds the gap between the key's end and the association's last child to the
                    // identifier end. Example: key ends at 14, last child starts at 15, identifier
                    // end is 16, so the caret goes to 17, minus one if a colon was deleted.
                    caretOffset = identifierEndOffset + lastChild.getTextOffset() - keyElement.getTextRange().getEndOffset() + changeCaretOffset;
                } else { // Not editing existing association
                    if (!symbol) {
                        // The caret is placed just after the inserted text: four characters for "
                        // => ", one for " ".
                        caretOffset = tailOffset + 4;
                        editor.getDocument().insertString(tailOffset, " => ");
                    } else {
                        caretOffset = tailOffset + 1;
                        editor.getDocument().insertString(tailOffset, " ");
                    }

                }
                editor.getCaretModel().moveToOffset(caretOffset);

                // Editing the document must not leave it blocked by PSI before the tail is
                // processed and the caret is used.
                assert !PsiDocumentManager.getInstance(context.getProject()).isDocumentBlockedByPsi(editor.getDocument())
                        : "InsertHandler has left document locked by PSI operations: " + this;
                // The tail type depends on the character that finished completion and may be null.
                TailType tailType = LookupItem.getDefaultTailType(context.getCompletionChar());
                if (tailType != null) {
                    // The tail uses the caret offset, after " => " or " " was inserted.
                    tailType.processTail(editor, caretOffset);
                }
                // Scrolls the editor so the moved caret stays visible and clears any selection
                // left over from the lookup.
                editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
                editor.getSelectionModel().removeSelection();
            }
        };

        // Every variant gets the hash-key icon and the PARAMDEF_HASH_KEY group, with no type text.
        return ParamDefImplUtil.createLookupElement(
                lookupString, null, child,
                icons.RubyIcons.Ruby.Hash_key,
                insertHandler, RubyCompletionGrouping.PARAMDEF_HASH_KEY
        );
    }

    @Override
    public PsiElement resolveReference(ParamContext context) {
        // Resolution is fully handed to the hash definition.
        return this.hashDef.resolveKey(context);
    }
}
