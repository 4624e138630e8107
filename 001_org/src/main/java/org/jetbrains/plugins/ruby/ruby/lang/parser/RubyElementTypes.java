package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Node types of the Ruby syntax tree made by the parser. Parsing methods return one of these to
 * tell their callers what they built; EMPTY_INPUT means nothing was parsed and never becomes a node.
 * Node types that are kept in stubs are in RubyStubElementTypes, those of Ruby 1.9+ syntax in
 * Ruby19ElementTypes.
 */
public interface RubyElementTypes extends RubyStubElementTypes {
  IElementType EMPTY_INPUT = new IElementType("EMPTY_INPUT", RubyLanguage.INSTANCE);

  // statements and blocks
  IElementType COMPOUND_STATEMENT = new IElementType("COMPOUND_STATEMENT", RubyLanguage.INSTANCE);
  IElementType BODY_STATEMENT = new IElementType("BODY_STATEMENT", RubyLanguage.INSTANCE);
  IElementType BEGIN_END_BLOCK_STATEMENT = new IElementType("BEGIN_END_BLOCK_STATEMENT", RubyLanguage.INSTANCE);
  IElementType RESCUE_BLOCK = new IElementType("RESCUE_BLOCK", RubyLanguage.INSTANCE);
  IElementType ENSURE_BLOCK = new IElementType("ENSURE_BLOCK", RubyLanguage.INSTANCE);
  IElementType ELSE_BLOCK = new IElementType("ELSE_BLOCK", RubyLanguage.INSTANCE);
  IElementType ELSIF_BLOCK = new IElementType("ELSIF_BLOCK", RubyLanguage.INSTANCE);
  IElementType LBEGIN_STATEMENT = new IElementType("LBEGIN_STATEMENT", RubyLanguage.INSTANCE);
  IElementType LEND_STATEMENT = new IElementType("LEND_STATEMENT", RubyLanguage.INSTANCE);

  // control structures
  IElementType IF_STATEMENT = new IElementType("IF_STATEMENT", RubyLanguage.INSTANCE);
  IElementType UNLESS_STATEMENT = new IElementType("UNLESS_STATEMENT", RubyLanguage.INSTANCE);
  IElementType WHILE_STATEMENT = new IElementType("WHILE_STATEMENT", RubyLanguage.INSTANCE);
  IElementType UNTIL_STATEMENT = new IElementType("UNTIL_STATEMENT", RubyLanguage.INSTANCE);
  IElementType FOR_STATEMENT = new IElementType("FOR_STATEMENT", RubyLanguage.INSTANCE);
  IElementType CASE_STATEMENT = new IElementType("CASE_STATEMENT", RubyLanguage.INSTANCE);
  IElementType WHEN_CASE = new IElementType("WHEN_CASE", RubyLanguage.INSTANCE);
  IElementType RETURN_STATEMENT = new IElementType("RETURN_STATEMENT", RubyLanguage.INSTANCE);
  IElementType BREAK_STATEMENT = new IElementType("BREAK_STATEMENT", RubyLanguage.INSTANCE);
  IElementType NEXT_STATEMENT = new IElementType("NEXT_STATEMENT", RubyLanguage.INSTANCE);
  IElementType REDO_STATEMENT = new IElementType("REDO_STATEMENT", RubyLanguage.INSTANCE);
  IElementType RETRY_STATEMENT = new IElementType("RETRY_STATEMENT", RubyLanguage.INSTANCE);
  IElementType YIELD_STATEMENT = new IElementType("YIELD_STATEMENT", RubyLanguage.INSTANCE);
  IElementType DEFINED_STATEMENT = new IElementType("DEFINED_STATEMENT", RubyLanguage.INSTANCE);
  IElementType UNDEF_STATEMENT = new IElementType("UNDEF_STATEMENT", RubyLanguage.INSTANCE);
  IElementType CONDITION = new IElementType("CONDITION", RubyLanguage.INSTANCE);

  // modifier statements
  IElementType IF_MOD_STATEMENT = new IElementType("IF_MOD_STATEMENT", RubyLanguage.INSTANCE);
  IElementType UNLESS_MOD_STATEMENT = new IElementType("UNLESS_MOD_STATEMENT", RubyLanguage.INSTANCE);
  IElementType WHILE_MOD_STATEMENT = new IElementType("WHILE_MOD_STATEMENT", RubyLanguage.INSTANCE);
  IElementType UNTIL_MOD_STATEMENT = new IElementType("UNTIL_MOD_STATEMENT", RubyLanguage.INSTANCE);
  IElementType RESCUE_MOD_STATEMENT = new IElementType("RESCUE_MOD_STATEMENT", RubyLanguage.INSTANCE);

  // definitions
  IElementType CLASS_OBJECT = new IElementType("CLASS_OBJECT", RubyLanguage.INSTANCE);
  IElementType NAME = new IElementType("NAME", RubyLanguage.INSTANCE);
  IElementType SUPER_CLASS = new IElementType("SUPER_CLASS", RubyLanguage.INSTANCE);
  IElementType FUNCTION_ARGUMENT_LIST = new IElementType("FUNCTION_ARGUMENT_LIST", RubyLanguage.INSTANCE);
  IElementType COMMAND_ARGUMENT_LIST = new IElementType("COMMAND_ARGUMENT_LIST", RubyLanguage.INSTANCE);
  IElementType ARGUMENT = new IElementType("ARGUMENT", RubyLanguage.INSTANCE);
  IElementType PREDEFINED_ARGUMENT = new IElementType("PREDEFINED_ARGUMENT", RubyLanguage.INSTANCE);
  IElementType ARRAY_ARGUMENT = new IElementType("ARRAY_ARGUMENT", RubyLanguage.INSTANCE);
  IElementType BLOCK_ARGUMENT = new IElementType("BLOCK_ARGUMENT", RubyLanguage.INSTANCE);
  IElementType HASH_ARGUMENT = new IElementType("HASH_ARGUMENT", RubyLanguage.INSTANCE);
  IElementType NAMED_ARGUMENT = new IElementType("NAMED_ARGUMENT", RubyLanguage.INSTANCE);
  IElementType ARGUMENT_DESTRUCTING = new IElementType("ARGUMENT_DESTRUCTING", RubyLanguage.INSTANCE);

  // expressions
  IElementType ASSIGNMENT_EXPRESSION = new IElementType("ASSIGNMENT_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType SELF_ASSIGNMENT_EXPRESSION = new IElementType("SELF_ASSIGNMENT_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType MULTI_ASSIGNMENT_EXPRESSION = new IElementType("MULTI_ASSIGNMENT_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType MLHS = new IElementType("MLHS", RubyLanguage.INSTANCE);
  IElementType TO_ARRAY_VALUE = new IElementType("TO_ARRAY_VALUE", RubyLanguage.INSTANCE);
  IElementType LIST_OF_EXPRESSIONS = new IElementType("LIST_OF_EXPRESSIONS", RubyLanguage.INSTANCE);
  IElementType GROUPED_EXPRESSION = new IElementType("GROUPED_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType TERNARY_EXPRESSION = new IElementType("TERNARY_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType RANGE_EXPRESSION = new IElementType("RANGE_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType BOOL_OR = new IElementType("BOOL_OR", RubyLanguage.INSTANCE);
  IElementType BOOL_AND = new IElementType("BOOL_AND", RubyLanguage.INSTANCE);
  IElementType BOOL_NEGATION = new IElementType("BOOL_NEGATION", RubyLanguage.INSTANCE);
  IElementType BOOL_BINARY = new IElementType("BOOL_BINARY", RubyLanguage.INSTANCE);
  IElementType BOOL_MATCHING = new IElementType("BOOL_MATCHING", RubyLanguage.INSTANCE);
  IElementType MATH_BINARY_EXPRESSION = new IElementType("MATH_BINARY_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType BIT_EXPRESSION = new IElementType("BIT_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType SHIFT_EXPRESSION = new IElementType("SHIFT_EXPRESSION", RubyLanguage.INSTANCE);
  IElementType UNARY_EXPRESSION = new IElementType("UNARY_EXPRESSION", RubyLanguage.INSTANCE);

  // calls and references
  IElementType FUNCTION_CALL = new IElementType("FUNCTION_CALL", RubyLanguage.INSTANCE);
  IElementType COMMAND_CALL = new IElementType("COMMAND_CALL", RubyLanguage.INSTANCE);
  IElementType DOT_REFERENCE = new IElementType("DOT_REFERENCE", RubyLanguage.INSTANCE);
  IElementType COLON_REFERENCE = new IElementType("COLON_REFERENCE", RubyLanguage.INSTANCE);
  IElementType ARRAY_TO_ARGUMENTS = new IElementType("ARRAY_TO_ARGUMENTS", RubyLanguage.INSTANCE);
  IElementType ARG_TO_BLOCK = new IElementType("ARG_TO_BLOCK", RubyLanguage.INSTANCE);
  IElementType DO_CODE_BLOCK = new IElementType("DO_CODE_BLOCK", RubyLanguage.INSTANCE);
  IElementType BRACE_CODE_BLOCK = new IElementType("BRACE_CODE_BLOCK", RubyLanguage.INSTANCE);
  IElementType BLOCK_VARIABLES = new IElementType("BLOCK_VARIABLES", RubyLanguage.INSTANCE);

  // literals
  IElementType INTEGER = new IElementType("INTEGER", RubyLanguage.INSTANCE);
  IElementType FLOAT = new IElementType("FLOAT", RubyLanguage.INSTANCE);
  IElementType SYMBOL = new IElementType("SYMBOL", RubyLanguage.INSTANCE);
  IElementType STRING = new IElementType("STRING", RubyLanguage.INSTANCE);
  IElementType NI_STRING = new IElementType("NI_STRING", RubyLanguage.INSTANCE);
  IElementType X_STRING = new IElementType("X_STRING", RubyLanguage.INSTANCE);
  IElementType STRINGS = new IElementType("STRINGS", RubyLanguage.INSTANCE);
  IElementType REGEXP = new IElementType("REGEXP", RubyLanguage.INSTANCE);
  IElementType WORDS = new IElementType("WORDS", RubyLanguage.INSTANCE);
  IElementType NI_WORDS = new IElementType("NI_WORDS", RubyLanguage.INSTANCE);
  IElementType HEREDOC_ID = new IElementType("HEREDOC_ID", RubyLanguage.INSTANCE);
  IElementType HEREDOC_VALUE = new IElementType("HEREDOC_VALUE", RubyLanguage.INSTANCE);
  IElementType EXPR_SUBTITUTION = new IElementType("EXPR_SUBTITUTION", RubyLanguage.INSTANCE);
  IElementType ARRAY = new IElementType("ARRAY", RubyLanguage.INSTANCE);
  IElementType ASSOC = new IElementType("ASSOC", RubyLanguage.INSTANCE);
  IElementType ASSOC_LIST = new IElementType("ASSOC_LIST", RubyLanguage.INSTANCE);

  // variables and names
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", RubyLanguage.INSTANCE);
  IElementType FID = new IElementType("FID", RubyLanguage.INSTANCE);
  IElementType GLOBAL_VARIABLE = new IElementType("GLOBAL_VARIABLE", RubyLanguage.INSTANCE);
  IElementType PSEUDO_CONSTANT = new IElementType("PSEUDO_CONSTANT", RubyLanguage.INSTANCE);
  IElementType SUPER = new IElementType("SUPER", RubyLanguage.INSTANCE);
  IElementType OP = new IElementType("OP", RubyLanguage.INSTANCE);
}
