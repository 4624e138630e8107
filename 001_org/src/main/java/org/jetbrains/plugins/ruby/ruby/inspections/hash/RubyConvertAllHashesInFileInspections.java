/*
 * Offers to rewrite symbol-keyed hash pairs into the `key: value` form. The visitor finds
 * candidates in two ways. `visitRAssocList` checks every pair of a hash list unless the file is
 * Ruby 1.8. `visitRAssoc` checks single pairs, but only at exactly the RUBY19 level. The fix
 * builds a one-pair hash in the new syntax, parses it at the file's language level and swaps in
 * the parsed pair.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyConvertAllHashesInFileInspections extends RubyInspection {

  public static final String SHORT_NAME = "RubyConvertAllHashesInFileInspections";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.hash.convert.in.file");
  }

  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new RubyConvertHashesVisitor(holder);
  }

  private static class RubyConvertHashesVisitor extends RubyInspectionVisitor {

    public RubyConvertHashesVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRAssocList(RAssocList assocList) {
      // Ruby 1.8 has no `key:` hash syntax, so nothing is offered there.
      if (assocList.getLanguageLevel() == LanguageLevel.RUBY18) {
        return;
      }
      for (RPsiElement element : assocList.getElements()) {
        if (element instanceof RAssoc) {
          final RAssoc assoc = (RAssoc) element;
          // A pair qualifies only when its key is a symbol and both the key text and the value
          // exist, because the fix needs both to build the new text.
          if (assoc.getKey() instanceof RSymbol && assoc.getKeyText() != null && assoc.getValue() != null) {
            registerProblem(assoc, RBundle.message("inspection.hash.convert.in.file"), new ConvertHashToNewStyleFix());
          }
        }
      }
    }

    public void visitRAssoc(final RAssoc element) {
      // Unlike the list visitor, which accepts any level except RUBY18, this check accepts RUBY19
      // alone.
      if (element.getLanguageLevel() != LanguageLevel.RUBY19) {
        return;
      }
      if (element.getKey() instanceof RSymbol && element.getKeyText() != null && element.getValue() != null) {
        registerProblem(element, RBundle.message("inspection.hash.convert.in.file"), new ConvertHashToNewStyleFix());
      }
    }
  }

  private static class ConvertHashToNewStyleFix extends RubyFix {
    protected void doFix(final Project project, final ProblemDescriptor descriptor) throws IncorrectOperationException {
      final RAssoc psiElement = (RAssoc) descriptor.getPsiElement();
      final RPsiElement value = psiElement.getValue();
      if (psiElement.getKeyText() != null && value != null) {
        // For key text `a` and value `1`, the text is `{ a: 1 }`. The braces make the parser
        // produce a hash containing the pair.
        final String text = "{ " + psiElement.getKeyText() + ": " + value.getText() + " }";
        final LanguageLevel languageLevel = psiElement.getLanguageLevel();
        assert languageLevel != null;
        // Parsing at the file's own level lets the new key syntax be recognised the same way as in
        // the edited file.
        final List topLevelElements = RubyElementFactory.getNotEmptyTopLevelElements(project, text, languageLevel);
        // If the text does not parse to a hash, the original pair is left untouched.
        if (!(topLevelElements.get(0) instanceof RAssocList)) {
          return;
        }
        final RPsiElement element = ((RAssocList) topLevelElements.get(0)).getElements().get(0);
        if (element == null || !(element instanceof RAssoc)) {
          return;
        }
        // Only the parsed pair is put in, so the surrounding braces and any other pairs in the
        // real hash keep their text.
        psiElement.replace(element);
      }
    }

    @NotNull
    public String getName() {
      return RBundle.message("inspection.hash.convert.in.file.fix");
    }
  }

}
