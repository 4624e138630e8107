/*
 * Parses a documented method signature into a name and a list of argument descriptions. The name
 * runs up to the first '(' or whitespace. The rest, with any surrounding parentheses dropped, is
 * split on commas. Each argument's kind comes from its prefix or from a default or keyword marker.
 * For example, "find(id, *rest, &block)" gives find with SIMPLE id, ARRAY rest and BLOCK block.
 */
package org.jetbrains.plugins.ruby.rdoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

/**
 * A method declared by documentation, with its formal arguments.
 */
public class DocumentationMethod extends DocumentationSymbol {
  private final List<ArgumentInfo> myArguments;

  /**
   * @param signature the text after ":method:", for example "find(id, *rest, &block)" or "find id"
   */
  public DocumentationMethod(@NotNull String signature, @NotNull Type type) {
    this(nameOf(signature), type, argumentsOf(signature), null);
  }

  public DocumentationMethod(@NotNull String name, @NotNull Type type, @NotNull List<ArgumentInfo> arguments,
                             @Nullable RTypeComputable returnType) {
    super(name, type, returnType);
    myArguments = arguments;
  }

  @NotNull
  public List<ArgumentInfo> getArguments() {
    return myArguments;
  }

  /**
   * Returns the index of the first '(' or whitespace, or the length when neither occurs. Both
   * "find(id)" and "find id" give 4.
   */
  private static int nameEnd(String signature) {
    int end = 0;
    while (end < signature.length() && signature.charAt(end) != '(' && !Character.isWhitespace(signature.charAt(end))) end++;
    return end;
  }

  private static String nameOf(String signature) {
    return signature.substring(0, nameEnd(signature));
  }

  private static List<ArgumentInfo> argumentsOf(String signature) {
    String rest = signature.substring(nameEnd(signature)).trim();
    if (rest.startsWith("(")) {
      final int close = rest.lastIndexOf(')');
      // Keeps the text between '(' and the last ')'. With no ')', close is -1 and the rest of the
      // text is kept, so "(a, b" gives "a, b".
      rest = rest.substring(1, close > 0 ? close : rest.length());
    }
    // Empty parentheses, or no text after the name, give an empty list.
    if (rest.trim().length() == 0) {
      return Collections.emptyList();
    }
    final List<ArgumentInfo> arguments = new ArrayList<ArgumentInfo>();
    for (String argument : rest.split(",")) {
      argument = argument.trim();
      // "**" must be tested before "*", or "**opts" would become an ARRAY argument named "*opts".
      if (argument.startsWith("**")) {
        arguments.add(new ArgumentInfo(argument.substring(2), ArgumentInfo.Type.HASH));
      }
      else if (argument.startsWith("*")) {
        arguments.add(new ArgumentInfo(argument.substring(1), ArgumentInfo.Type.ARRAY));
      }
      else if (argument.startsWith("&")) {
        arguments.add(new ArgumentInfo(argument.substring(1), ArgumentInfo.Type.BLOCK));
      }
      else if (argument.contains("=") || argument.contains(":")) {
        // The name is the text before '=' when one is present, else before ':'. So "limit = 10"
        // gives limit and "key: 1" gives key.
        final int end = argument.contains("=") ? argument.indexOf('=') : argument.indexOf(':');
        arguments.add(new ArgumentInfo(argument.substring(0, end).trim(), ArgumentInfo.Type.PREDEFINED));
      }
      else {
        arguments.add(new ArgumentInfo(argument, ArgumentInfo.Type.SIMPLE));
      }
    }
    return arguments;
  }
}
