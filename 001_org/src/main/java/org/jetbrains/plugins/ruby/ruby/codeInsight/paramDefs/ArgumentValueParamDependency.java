/*
 * Extracts a dependent value from a Ruby call for a parameter definition, either by argument
 * position or by a symbol key in a hash association. The constructor used fixes which mode
 * applies. Subclasses can override the two protected hooks to transform the matched element before
 * it is returned.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class ArgumentValueParamDependency implements ParamDependency<PsiElement> {
  private final String keyName;
  /**
   * A value of -1 means keyed lookup by keyName; a non-negative value selects a positional
   * argument instead.
   */
  private final int argIndex;

  public ArgumentValueParamDependency(String keyName) {
    this.keyName = keyName;
    this.argIndex = -1;
  }

  public ArgumentValueParamDependency(int argIndex) {
    this.keyName = null;
    this.argIndex = argIndex;
  }

  @Override
  @Nullable
  public PsiElement getValue(ParamContext context) {
    // In positional mode an index past the end yields null rather than throwing; for example,
    // index 2 with two arguments.
    if (argIndex >= 0) {
      final List<RPsiElement> elements = context.getCall().getCallArguments().getElements();
      if (argIndex < elements.size()) {
        return getValueByArgAtIndex(elements.get(argIndex));
      }
      else {
        return null;
      }
    }
    // Keyed mode scans the elements next to the top-level element. The first association with a
    // symbol key and a non-null value whose key text equals keyName wins, so keyName must match
    // the key's source text.
    for (RPsiElement elem : context.getNeighboursForTopLevelElement()) {
      if (elem instanceof RAssoc) {
        RAssoc assoc = (RAssoc)elem;
        final RPsiElement key = assoc.getKey();
        final RPsiElement value = assoc.getValue();
        if (key instanceof RSymbol && value != null) {
          if (key.getText().equals(keyName)) {
            return getValueByKeyValue(elem, value);
          }
        }
      }
    }
    return null;
  }

  @Nullable
  protected PsiElement getValueByKeyValue(@NotNull RPsiElement element, @NotNull RPsiElement value) {
    return value;
  }

  @Nullable
  protected PsiElement getValueByArgAtIndex(@NotNull RPsiElement arg) {
    return arg;
  }
}
