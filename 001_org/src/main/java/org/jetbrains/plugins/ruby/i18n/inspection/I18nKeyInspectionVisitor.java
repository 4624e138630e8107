/*
 * Inspects Ruby calls whose call type is an I18nTranslateCallType and reports problems on the call
 * or on each translation key argument. A call with no arguments is reported once. Otherwise each
 * reference built from the arguments goes through three checks in turn: the key's format, whether
 * it resolves at all, and whether every locale in the dictionary defines it. A failed format or
 * resolve check skips the later checks for that key. The create-property quick fix is attached
 * where a locale exists to add the key to.
 */
package org.jetbrains.plugins.ruby.i18n.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.inspection.quickfixes.I18nCreatePropertyQuickFix;
import org.jetbrains.plugins.ruby.i18n.namesValidator.I18nKeyNamesValidator;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class I18nKeyInspectionVisitor extends RubyInspectionVisitor {
  public I18nKeyInspectionVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRCall(RCall rCall) {
    final RubyCallType callType = rCall.getCallType();

    if (callType instanceof I18nTranslateCallType) {
      final List arguments = rCall.getArguments();

      // With no arguments there is nothing to build references from, so the problem goes on the
      // whole call and the method stops.
      if (arguments.isEmpty()) {
        registerProblem(rCall, RBundle.message("inspection.rails.i18n.translate.call.wrong.arguments"));
        return;
      }

      List<PsiReference> references = callType.createReferences(rCall, arguments);

      for (PsiReference reference : references) {
        // The cast relies on an I18nTranslateCallType producing only I18nTranslateReference
        // instances.
        final I18nTranslateReference translateReference = (I18nTranslateReference)reference;
        final String key = translateReference.getCanonicalText();

        // The validator gets a flag for whether a view prefix is present, so the same key text can
        // be accepted or rejected depending on that prefix.
        boolean viewPrefixExists = translateReference.getViewPrefix() != null;

        if (!I18nKeyNamesValidator.isPossibleKeyName(key, viewPrefixExists)) {
          registerProblem(translateReference.getArgument(), RBundle.message("inspection.rails.i18n.wrong.key.format", key));
          continue;
        }

        final I18nDictionary dictionary = translateReference.getDictionary();
        boolean hasLocales = !dictionary.getAllLocaleEntries().isEmpty();
        final ResolveResult[] result = translateReference.multiResolve(false);

        if (result.length == 0) {
          // The quick fix is offered only when the dictionary has at least one locale entry;
          // otherwise the same message is reported without a fix.
          if (hasLocales) {
            registerProblem(translateReference.getArgument(),
                            RBundle.message("inspection.rails.i18n.key.not.found", key),
                            new I18nCreatePropertyQuickFix(RBundle.message("inspection.rails.i18n.create.property")));
          }
          else {
            registerProblem(translateReference.getArgument(),
                            RBundle.message("inspection.rails.i18n.key.not.found", key));
          }
          continue;
        }

        // Compares the number of locales overall with the number that hold the full key. For
        // example, 3 locales with the key in only 2 gives 3 > 2, so a weak warning is shown.
        if (dictionary.getAllLocales().size() > dictionary.getLocalesByKey(translateReference.getFullKey()).size()) {
          registerProblem(translateReference.getArgument(),
                          RBundle.message("inspection.rails.i18n.key.not.defined", key),
                          ProblemHighlightType.WEAK_WARNING,
                          new I18nCreatePropertyQuickFix(RBundle.message("inspection.rails.i18n.create.property")));
        }

      }
    }

  }

}
