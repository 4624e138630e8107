/*
 * Supplies PSI references for comments in files that Sprockets supports. Each Sprockets directive
 * found in the comment adds the references of a reference set built from it, except require_self.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class SprocketsReferenceProvider extends PsiReferenceProvider {
  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull final ProcessingContext context) {
    if (element instanceof PsiComment &&
        SprocketsUtil.isSprocketsSupportedFile(element.getContainingFile())) {
      final RailsApp railsApp = RailsApp.fromPsiElement(element.getContainingFile());
      // Files whose containing Rails application cannot be found yield no references.
      if (railsApp == null) return PsiReference.EMPTY_ARRAY;

      final List<PsiReference> result = new ArrayList<PsiReference>();
      SprocketsUtil.processSprocketComments((PsiComment)element, new Processor<SprocketsComment>() {
        @Override
        public boolean process(final SprocketsComment comment) {
          // Matching require_self ignores case, so REQUIRE_SELF is skipped too.
          if (!"require_self".equalsIgnoreCase(comment.getDirective())) {
            Collections.addAll(result, SprocketsReferenceSet.fromComment(comment, SprocketsReferenceProvider.this).getAllReferences());
          }
          // Returning true lets processing continue through every remaining directive.
          return true;
        }
      });
      // An empty result returns the shared empty array instead of allocating a new one.
      return result.isEmpty() ? PsiReference.EMPTY_ARRAY : result.toArray(new PsiReference[result.size()]);
    }

    // Non-comment elements and comments in unsupported files also get no references.
    return PsiReference.EMPTY_ARRAY;
  }
}
