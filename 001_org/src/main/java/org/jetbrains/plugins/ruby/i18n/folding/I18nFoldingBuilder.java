/*
 * Folds Ruby i18n translate calls in the editor so that each shows the quoted translation text it
 * resolves to. buildFoldRegions walks the PSI tree. For each translate call whose reference
 * resolves to exactly one target with a non-blank translation, it records a fold over the whole
 * call and stores the text on the call under a user-data key. getPlaceholderText reads that stored
 * text back later, so it depends on buildFoldRegions having run on the same PSI node. Whether
 * folds start collapsed comes from the shared settings service.
 */
package org.jetbrains.plugins.ruby.i18n.folding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilderEx;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class I18nFoldingBuilder extends FoldingBuilderEx {
  /**
   * This key carries the translation text from buildFoldRegions to getPlaceholderText on the
   * folded call itself.
   */
  private static final Key<String> translationValueKey = Key.create("RAILS_I18N_VALUE");

  @NotNull
  public FoldingDescriptor[] buildFoldRegions(@NotNull PsiElement root, @NotNull Document document, boolean quick) {
    final List<FoldingDescriptor> tmpFolding = new ArrayList<FoldingDescriptor>();

    RubyRecursiveElementVisitor visitor = new RubyRecursiveElementVisitor() {
      @Override
      public void visitRCall(RCall call) {
        // Translate calls are not descended into, so calls nested in their arguments get no folds
        // of their own. Other calls recurse through super.
        if (call.getCallType() instanceof I18nTranslateCallType) {
          for (final PsiReference reference : call.getReferences()) {
            // The cast assumes every reference of a translate call is an I18nTranslateReference.
            final ResolveResult[] resolveResults = ((I18nTranslateReference)reference).multiResolve(false);
            // A key with zero or several targets gets no fold. Only a key that resolves to one
            // target has a single text to show.
            if (resolveResults.length == 1) {
              final PsiElement psiElement = resolveResults[0].getElement();
              final String translation = I18nUtil.getTranslation(psiElement);
              if (!StringUtil.isEmptyOrSpaces(translation)) {
                tmpFolding.add(new FoldingDescriptor(call, call.getTextRange()));
                // If several references of one call qualify, each adds a descriptor over the same
                // range, and the last one's text overwrites the stored value.
                call.putUserData(translationValueKey, translation);
              }
            }
          }
        }
        else {
          super.visitRCall(call);
        }
      }
    };
    root.accept(visitor);
    return tmpFolding.toArray(new FoldingDescriptor[tmpFolding.size()]);
  }

  @Nullable
  public String getPlaceholderText(@NotNull ASTNode node) {
    // The stored text is wrapped in double quotes, so a stored value Hello is shown as "Hello".
    return '"' + node.getPsi().getUserData(translationValueKey) + '"';
  }

  public boolean isCollapsedByDefault(@NotNull ASTNode node) {
    // The answer is the same for every node and is read from the application-wide settings each
    // time.
    return I18nFoldingSettings.getInstance().isCollapseI18nMessages();
  }
}
