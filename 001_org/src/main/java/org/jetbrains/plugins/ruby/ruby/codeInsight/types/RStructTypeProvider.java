package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.psi.PsiElement;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Struct.new(:a, :b) makes a class with the members a and b: a class written as "class Foo <
 * Struct.new(:a, :b)" gets their readers and writers.
 */
public class RStructTypeProvider {
  @NonNls private static final String STRUCT_NEW = "Struct.new";
  @NonNls private static final String ROOT_STRUCT_NEW = "::Struct.new";

  private RStructTypeProvider() {
  }

  /**
   * @return whether the call is Struct.new(...)
   */
  public static boolean isStructInstantiationCall(@NotNull final RCall call) {
    final String command = call.getCommand();
    return STRUCT_NEW.equals(command) || ROOT_STRUCT_NEW.equals(command);
  }

  /**
   * @return the member names given as symbols, in order; a leading class name string is no member
   */
  @NotNull
  public static Set<String> getFields(@NotNull final RCall call) {
    final Set<String> fields = new LinkedHashSet<String>();
    for (RPsiElement argument : call.getArguments()) {
      if (argument instanceof RSymbol) {
        final PsiElement content = ((RSymbol)argument).getContent();
        if (content != null) fields.add(content.getText());
      } else if (argument.getNode().getElementType() == RubyElementTypes.SYMBOL) {
        fields.add(argument.getText().substring(1));
      }
    }
    return fields;
  }
}
