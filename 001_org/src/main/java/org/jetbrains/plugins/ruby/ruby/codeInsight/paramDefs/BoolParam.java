package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

/**
 * A boolean parameter: true or false. Other literals (strings, symbols) are reported; any other
 * expression may evaluate to a boolean.
 */
public class BoolParam extends ParamDef {
  private static final String[] VALUES = {"true", "false"};

  @Override
  public Collection<? extends LookupElement> getAllVariants(final ParamContext context) {
    final RPsiElement value = context.getValueElement();
    if (value instanceof RSymbol || value instanceof RBaseString) return Collections.emptyList();
    return Arrays.asList(LookupElementBuilder.create(VALUES[0]), LookupElementBuilder.create(VALUES[1]));
  }

  @NotNull
  @Override
  public InspectionResult inspectReference(final ParamContext context) {
    final RPsiElement value = context.getValueElement();
    if (Arrays.asList(VALUES).contains(value.getText())) return InspectionResult.createOkResult(value);
    if (value instanceof RSymbol || value instanceof RBaseString) {
      return InspectionResult.createNotApplicableResult(value, VALUES);
    }
    return InspectionResult.createProbablyAcceptibleResult(value);
  }
}
