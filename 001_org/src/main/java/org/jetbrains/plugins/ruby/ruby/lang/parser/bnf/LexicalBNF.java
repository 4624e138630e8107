package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

/**
 * Sets of node types that decide how parsing goes on after a rule gave its result.
 */
public abstract class LexicalBNF implements RubyElementTypes {
  /** What may stand left of "=" */
  public static final TokenSet LHS = TokenSet.create(IDENTIFIER, CONSTANT, INSTANCE_VARIABLE, CLASS_VARIABLE,
    GLOBAL_VARIABLE, ARRAY_REFERENCE, DOT_REFERENCE, COLON_REFERENCE);

  /** What takes arguments without parentheses: puts 1, a.b 2, A::b 3 */
  public static final TokenSet COMMAND_OBJECTS = TokenSet.create(IDENTIFIER, CONSTANT, FID, DOT_REFERENCE, COLON_REFERENCE);

  /** What a "do" block may follow */
  public static final TokenSet ITERATOR_OBJECTS =
    TokenSet.orSet(COMMAND_OBJECTS, TokenSet.create(CALL, FUNCTION_CALL, COMMAND_CALL, SUPER));

  /** Calls with arguments without parentheses, and the flow statements that take them */
  public static final TokenSet COMMANDS =
    TokenSet.create(COMMAND_CALL, RETURN_STATEMENT, BREAK_STATEMENT, NEXT_STATEMENT);

  public static final TokenSet MOD_STATEMENTS = TokenSet.create(IF_MOD_STATEMENT, UNLESS_MOD_STATEMENT,
    WHILE_MOD_STATEMENT, UNTIL_MOD_STATEMENT, RESCUE_MOD_STATEMENT);
}
