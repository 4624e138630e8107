/*
 * PSI implementation of a plain Ruby string literal that can be renamed, resolved against
 * parameter definitions, and host injected languages. Injection edits go through updateText, and
 * the escaper maps between escaped source text and decoded characters. decode must run before
 * getOffsetInHost, because decode fills the offsets table that the mapping reads.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.LeafElement;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

public class RBaseStringImpl extends RStringLiteralBase implements RBaseString, PsiLanguageInjectionHost {
  public RBaseStringImpl(ASTNode astNode) {
    super(astNode);
  }

  public PsiElement setName(@NotNull @NonNls String name) {

    // Only a string made of a single content element can be renamed
    final List psiContent = getPsiContent();
    // With zero content parts, or with several (for example several fragments), null is returned
    // and nothing changes.
    if (psiContent.size() != 1) {
      return null;
    }

    // The original quote style is kept: double quotes if the text starts with one, single quotes
    // otherwise. The new name is inserted without escaping.
    String text = getText().startsWith("\"") ? "\"" + name + "\"" : "\'" + name + "\'";
    RPsiElement element = RubyElementFactory.createElementFromText(this, text);
    assert  element instanceof RBaseString : "New element must be string, got: " + element;
    // The new literal replaces this element, and the replacement is what is returned.
    return replace(element);
  }

  /**
   * A call's argument refers to what its parameter definition names (render :partial => 'form',
   * image_tag 'logo.png'); other strings refer to nothing.
   */
  @Override
  public PsiReference getReference() {
    return ParamDefMatcher.createParamDefReference(this, null);
  }

  @Override
  public boolean isValidHost() {
    return true;
  }

  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    // The first child node must be a leaf, and its text is swapped for the injected edit in place.
    ASTNode valueNode = getNode().getFirstChildNode();
    assert valueNode instanceof LeafElement;
    ((LeafElement) valueNode).replaceWithText(text);
    return this;
  }

  @NotNull
  @Override
  public LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
    return new LiteralTextEscaper<RBaseStringImpl>(this) {
      private int[] offsets;

      @Override
      public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
        // offsets[i] becomes the source offset within subText of decoded character i. For the
        // source a\nb (4 chars), the decoded text has 3 chars and the offsets are 0,1,3,4.
        final String subText = rangeInsideHost.substring(myHost.getText());
        offsets = new int[subText.length() + 1];
        return CodeInsightUtilCore.parseStringCharacters(subText, outChars, offsets);
      }

      @Override
      public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
        // Offsets past the table give -1. Otherwise the value is clamped to the range length and
        // shifted by the range start, so decoded offset 2 above maps to 3 plus the start.
        int result = offsetInDecoded < offsets.length ? offsets[offsetInDecoded] : -1;
        if (result == -1) {
          return -1;
        }
        return (result <= rangeInsideHost.getLength() ? result : rangeInsideHost.getLength()) + rangeInsideHost.getStartOffset();
      }

      @Override
      public boolean isOneLine() {
        return true;
      }
    };
  }
}
