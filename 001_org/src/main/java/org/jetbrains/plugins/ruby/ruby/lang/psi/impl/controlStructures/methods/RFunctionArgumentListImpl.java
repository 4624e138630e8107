/*
 * Wraps a method definition's parameter list. It collects the argument elements among its children
 * and renders them as one comma-separated string, using the same joiner as the parenthesis-free
 * list.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * The parameters of a method definition, in parentheses or not.
 */
public class RFunctionArgumentListImpl extends RPsiElementBaseImpl implements RArgumentList {
  public RFunctionArgumentListImpl(final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<RArgument> getArguments() {
    return RubyPsiUtil.getInstance().getChildrenByFilter(this, RArgument.class);
  }

  /**
   * The parameters joined by commas, without parentheses: a, b = 1, *c, &d. Default values are shown
   * only when asked for.
   */
  @Override
  @NotNull
  public String getPresentableName(final boolean includeDefaultArgs) {
    final List<String> parts = new ArrayList<String>();
    for (RArgument argument : getArguments()) {
      // The shown name is the text of an ArgumentInfo built from the argument's name and type, so
      // the type's rendering (such as * or &) is applied there.
      final String name = new ArgumentInfo(argument.getName(), argument.getType()).toString();
      // Only arguments of the predefined type carry a value text; for every other type the value
      // stays null and the name is added alone. For example, with b = 1 and includeDefaultArgs
      // true, the part is the info's text followed by " = 1"; with false, it is the info's text
      // alone.
      final String value = argument.getType() == ArgumentInfo.Type.PREDEFINED ? argument.getValueText() : null;
      parts.add(includeDefaultArgs && value != null ? name + " = " + value : name);
    }
    return RCommandArgumentListImpl.getPresentableName(parts);
  }
}
