/*
 * Checks the elements of a Ruby hash literal for two errors: key => value pairs mixed with bare
 * elements, and, under Ruby 1.8 only, an odd number of bare elements. One pass records which kind
 * has been seen and stops at the first conflict, reporting it on the offending element. The length
 * check runs only when that pass ends without a report.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.errorhash;

import com.intellij.codeInspection.ProblemsHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RubyWrongHashVisitor extends RubyInspectionVisitor {
  /**
   * Visitor for setting up inspection informations
   *
   * @param holder            inspection information holder
   */
  public RubyWrongHashVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRAssocList(RAssocList list) {
    // Lists that the template integration asks to skip get no checks at all.
    if (TemplateIntegrationUtils.getInstance().shouldNotInspectHash(list)) {
      return;
    }

    List<RPsiElement> elements = list.getElements();
    // had_assoc is set by bare elements and had_mixed_arg by pairs or hash-to-arguments elements;
    // once one is set, the other kind is an error.
    boolean had_assoc = false;
    boolean had_mixed_arg = false;
    for (RPsiElement element : elements) {
      // Ignore heredocs
      if (element instanceof RHeredocValue) {
        continue;
      }

      if (element instanceof RAssoc || element instanceof RHashToArguments) {
        // For {a, b => c}, a sets had_assoc, so the pair is reported and the method returns before
        // the length check.
        if (had_assoc) {
          registerProblem(element, RBundle.message("unexpected", RubyTokenTypes.tASSOC.toString()));
          return;
        }
        had_mixed_arg = true;
      } else {
        if (had_mixed_arg) {
          registerProblem(element, RBundle.message("expected", RBundle.message("inspection.wrong.hash.assoc.element")));
          return;
        }
        had_assoc = true;
      }
    }
    if (list.getLanguageLevel() != LanguageLevel.RUBY18) {
      return;
    }
    // The size still counts skipped heredocs. {a, 1, b} has size 3, which is odd, so it is
    // reported; {a, 1}, an empty list and a single call such as {foo} pass.
    if (had_mixed_arg || elements.size() % 2 != 1 || (
       elements.size() == 1 && elements.get(0) instanceof RPossibleCall)) {
      // hash like:
      //   h = {key, 1, key2, 23}
      //   h = {key, 1, key2, another_method_call(["another_key", 1, "other_key", 2]), another_key2, another_value}
    } else {
      registerProblem(list, RBundle.message("inspection.wrong.even.number.required"));
    }
  }
}
