/*
 * Declares the node types the Ruby parser marks in the tree. Most are tied to the PSI class of
 * their elements through the two-argument RubyElementType constructor. Types built through plain()
 * pass null where that class would go. BODY_STATEMENT alone is an anonymous RubyReparsableType
 * that parses its own contents and creates its own node. The interface extends
 * RubyStubElementTypes, so that interface's constants are also reachable through this one. Several
 * node types point at the same PSI class, so code that must know which construct it has should
 * check the node type rather than the element's class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RFidImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RPseudoConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RFNameImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RToArrayValueImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RWordsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RFloatConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RExpressionSubstitutionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RStringsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocIdImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocValueImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp.RRegexpLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RBreakStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RCaseStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RDefinedStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RForStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RLBeginStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RNextStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RRedoStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RRetryStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RUndefStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RUntilStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RWhenCaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RWhileStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RYieldStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RBeginEndBlockStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RBodyStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RElseBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RElsifBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.REnsureBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RRescueBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassObjectImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RFunctionArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentDestructingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArrayArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RBlockArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RHashArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RNamedArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RPredefinedArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RSuperClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RColonReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RDotReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RIntegerConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RArrayImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RIfModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RRescueModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RUnlessModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RUntilModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RWhileModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RGroupedExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RListOfExpressionsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMultiAssignmentExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RArgumentToBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RArrayToArgumentsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockVariablesImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBraceCodeBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RDoCodeBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RIfStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RUnlessStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RReturnStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RTernaryExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolBinExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolMatchingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolNegExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMathBinExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RUnaryExpressionBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RRangeExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RSuperClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RDotReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RIntegerConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RArrayImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocListImpl;

/**
 * Node types of the Ruby syntax tree made by the parser, with the PSI class of their elements (the
 * plain Ruby element where none is given yet). Parsing methods return one of these to
 * tell their callers what they built; EMPTY_INPUT means nothing was parsed and never becomes a node.
 * Node types that are kept in stubs are in RubyStubElementTypes, those of Ruby 1.9+ syntax in
 * Ruby19ElementTypes.
 */
public interface RubyElementTypes extends RubyStubElementTypes {
  /**
   * Built through plain() like a real node type, yet used only as a return value; as its own
   * object it is tested by reference, and a result equal to it tells the caller that the rule
   * consumed nothing.
   */
  IElementType EMPTY_INPUT = plain("EMPTY_INPUT");

  // statements and blocks
  IElementType COMPOUND_STATEMENT = new RubyElementType("COMPOUND_STATEMENT", RCompoundStatementImpl.class);
  /**
   * Only the debug name goes to RubyReparsableType and no element class is passed, because
   * createNode below fixes the class itself.
   */
  IElementType BODY_STATEMENT = new RubyReparsableType("BODY_STATEMENT") {
    @Override
    protected void parseNode(@NotNull RBuilder rb) {
      // parseNode does nothing but call BODYSTMT.parseContents, so what a BODY_STATEMENT node
      // contains when it is parsed here is decided entirely by that method; changing it changes
      // this node too.
      BODYSTMT.parseContents(rb);
    }

    @Override
    public ASTNode createNode(CharSequence text) {
      // The node is always an RBodyStatementImpl built from the given text, which is why
      // BODY_STATEMENT never appears with a class argument like the other types.
      return new RBodyStatementImpl(text);
    }
  };
  /**
   * The begin/end block and its rescue, ensure, else and elsif parts each get their own node type
   * and their own element class; none of these five shares a class.
   */
  IElementType BEGIN_END_BLOCK_STATEMENT = new RubyElementType("BEGIN_END_BLOCK_STATEMENT", RBeginEndBlockStatementImpl.class);
  IElementType RESCUE_BLOCK = new RubyElementType("RESCUE_BLOCK", RRescueBlockImpl.class);
  IElementType ENSURE_BLOCK = new RubyElementType("ENSURE_BLOCK", REnsureBlockImpl.class);
  IElementType ELSE_BLOCK = new RubyElementType("ELSE_BLOCK", RElseBlockImpl.class);
  IElementType ELSIF_BLOCK = new RubyElementType("ELSIF_BLOCK", RElsifBlockImpl.class);
  /**
   * LBEGIN_STATEMENT has its own class but LEND_STATEMENT is plain, so a search for
   * RLBeginStatementImpl elements will not also find END statements.
   */
  IElementType LBEGIN_STATEMENT = new RubyElementType("LBEGIN_STATEMENT", RLBeginStatementImpl.class);
  IElementType LEND_STATEMENT = plain("LEND_STATEMENT");

  // control structures
  IElementType IF_STATEMENT = new RubyElementType("IF_STATEMENT", RIfStatementImpl.class);
  IElementType UNLESS_STATEMENT = new RubyElementType("UNLESS_STATEMENT", RUnlessStatementImpl.class);
  IElementType WHILE_STATEMENT = new RubyElementType("WHILE_STATEMENT", RWhileStatementImpl.class);
  IElementType UNTIL_STATEMENT = new RubyElementType("UNTIL_STATEMENT", RUntilStatementImpl.class);
  IElementType FOR_STATEMENT = new RubyElementType("FOR_STATEMENT", RForStatementImpl.class);
  IElementType CASE_STATEMENT = new RubyElementType("CASE_STATEMENT", RCaseStatementImpl.class);
  IElementType WHEN_CASE = new RubyElementType("WHEN_CASE", RWhenCaseImpl.class);
  IElementType RETURN_STATEMENT = new RubyElementType("RETURN_STATEMENT", RReturnStatementImpl.class);
  IElementType BREAK_STATEMENT = new RubyElementType("BREAK_STATEMENT", RBreakStatementImpl.class);
  IElementType NEXT_STATEMENT = new RubyElementType("NEXT_STATEMENT", RNextStatementImpl.class);
  IElementType REDO_STATEMENT = new RubyElementType("REDO_STATEMENT", RRedoStatementImpl.class);
  IElementType RETRY_STATEMENT = new RubyElementType("RETRY_STATEMENT", RRetryStatementImpl.class);
  IElementType YIELD_STATEMENT = new RubyElementType("YIELD_STATEMENT", RYieldStatementImpl.class);
  IElementType DEFINED_STATEMENT = new RubyElementType("DEFINED_STATEMENT", RDefinedStatementImpl.class);
  IElementType UNDEF_STATEMENT = new RubyElementType("UNDEF_STATEMENT", RUndefStatementImpl.class);
  IElementType CONDITION = new RubyElementType("CONDITION", RConditionImpl.class);

  // modifier statements
  IElementType IF_MOD_STATEMENT = new RubyElementType("IF_MOD_STATEMENT", RIfModStatementImpl.class);
  /**
   * Each modifier statement has a node type and a class apart from the full statement of the same
   * keyword, for example IF_MOD_STATEMENT against IF_STATEMENT, so code that handles one form by
   * class does not see the other.
   */
  IElementType UNLESS_MOD_STATEMENT = new RubyElementType("UNLESS_MOD_STATEMENT", RUnlessModStatementImpl.class);
  IElementType WHILE_MOD_STATEMENT = new RubyElementType("WHILE_MOD_STATEMENT", RWhileModStatementImpl.class);
  IElementType UNTIL_MOD_STATEMENT = new RubyElementType("UNTIL_MOD_STATEMENT", RUntilModStatementImpl.class);
  IElementType RESCUE_MOD_STATEMENT = new RubyElementType("RESCUE_MOD_STATEMENT", RRescueModStatementImpl.class);

  // definitions
  IElementType CLASS_OBJECT = new RubyElementType("CLASS_OBJECT", RClassObjectImpl.class);
  IElementType NAME = new RubyElementType("NAME", RNameImpl.class);
  IElementType SUPER_CLASS = new RubyElementType("SUPER_CLASS", RSuperClassImpl.class);
  IElementType FUNCTION_ARGUMENT_LIST = new RubyElementType("FUNCTION_ARGUMENT_LIST", RFunctionArgumentListImpl.class);
  IElementType COMMAND_ARGUMENT_LIST = new RubyElementType("COMMAND_ARGUMENT_LIST", RCommandArgumentListImpl.class);
  /**
   * The seven parameter kinds from ARGUMENT to ARGUMENT_DESTRUCTING each map to a different class,
   * unlike several expression types further down.
   */
  IElementType ARGUMENT = new RubyElementType("ARGUMENT", RArgumentImpl.class);
  IElementType PREDEFINED_ARGUMENT = new RubyElementType("PREDEFINED_ARGUMENT", RPredefinedArgumentImpl.class);
  IElementType ARRAY_ARGUMENT = new RubyElementType("ARRAY_ARGUMENT", RArrayArgumentImpl.class);
  IElementType BLOCK_ARGUMENT = new RubyElementType("BLOCK_ARGUMENT", RBlockArgumentImpl.class);
  IElementType HASH_ARGUMENT = new RubyElementType("HASH_ARGUMENT", RHashArgumentImpl.class);
  IElementType NAMED_ARGUMENT = new RubyElementType("NAMED_ARGUMENT", RNamedArgumentImpl.class);
  IElementType ARGUMENT_DESTRUCTING = new RubyElementType("ARGUMENT_DESTRUCTING", RArgumentDestructingImpl.class);

  // expressions
  IElementType ASSIGNMENT_EXPRESSION = new RubyElementType("ASSIGNMENT_EXPRESSION", RAssignmentExpressionImpl.class);
  /**
   * Self-assignment and multiple assignment are node types apart from ASSIGNMENT_EXPRESSION, each
   * with its own class, so an assignment check by one class misses the other two.
   */
  IElementType SELF_ASSIGNMENT_EXPRESSION = new RubyElementType("SELF_ASSIGNMENT_EXPRESSION", RSelfAssignmentExpressionImpl.class);
  IElementType MULTI_ASSIGNMENT_EXPRESSION = new RubyElementType("MULTI_ASSIGNMENT_EXPRESSION", RMultiAssignmentExpressionImpl.class);
  /**
   * Shares RListOfExpressionsImpl with LIST_OF_EXPRESSIONS, so the two differ only by node type,
   * and a check by element class matches both.
   */
  IElementType MLHS = new RubyElementType("MLHS", RListOfExpressionsImpl.class);
  IElementType TO_ARRAY_VALUE = new RubyElementType("TO_ARRAY_VALUE", RToArrayValueImpl.class);
  IElementType LIST_OF_EXPRESSIONS = new RubyElementType("LIST_OF_EXPRESSIONS", RListOfExpressionsImpl.class);
  IElementType GROUPED_EXPRESSION = new RubyElementType("GROUPED_EXPRESSION", RGroupedExpressionImpl.class);
  IElementType TERNARY_EXPRESSION = new RubyElementType("TERNARY_EXPRESSION", RTernaryExpressionImpl.class);
  IElementType RANGE_EXPRESSION = new RubyElementType("RANGE_EXPRESSION", RRangeExpressionImpl.class);
  /**
   * BOOL_OR and BOOL_AND share RBoolBinExpressionImpl; only the node type tells an "or" element
   * from an "and" element.
   */
  IElementType BOOL_OR = new RubyElementType("BOOL_OR", RBoolBinExpressionImpl.class);
  IElementType BOOL_AND = new RubyElementType("BOOL_AND", RBoolBinExpressionImpl.class);
  IElementType BOOL_NEGATION = new RubyElementType("BOOL_NEGATION", RBoolNegExpressionImpl.class);
  IElementType BOOL_BINARY = new RubyElementType("BOOL_BINARY", RBoolMatchingImpl.class);
  IElementType BOOL_MATCHING = new RubyElementType("BOOL_MATCHING", RBoolMatchingImpl.class);
  /**
   * Math, bit and shift expressions all use RMathBinExpressionImpl, so these three node types are
   * the only way to tell the three groups apart.
   */
  IElementType MATH_BINARY_EXPRESSION = new RubyElementType("MATH_BINARY_EXPRESSION", RMathBinExpressionImpl.class);
  IElementType BIT_EXPRESSION = new RubyElementType("BIT_EXPRESSION", RMathBinExpressionImpl.class);
  IElementType SHIFT_EXPRESSION = new RubyElementType("SHIFT_EXPRESSION", RMathBinExpressionImpl.class);
  IElementType UNARY_EXPRESSION = new RubyElementType("UNARY_EXPRESSION", RUnaryExpressionBase.class);

  // calls and references
  IElementType FUNCTION_CALL = plain("FUNCTION_CALL");
  /**
   * FUNCTION_CALL and COMMAND_CALL are both plain, so calls of either kind get the plain Ruby
   * element and no call class of their own.
   */
  IElementType COMMAND_CALL = plain("COMMAND_CALL");
  IElementType DOT_REFERENCE = new RubyElementType("DOT_REFERENCE", RDotReferenceImpl.class);
  IElementType COLON_REFERENCE = new RubyElementType("COLON_REFERENCE", RColonReferenceImpl.class);
  IElementType ARRAY_TO_ARGUMENTS = new RubyElementType("ARRAY_TO_ARGUMENTS", RArrayToArgumentsImpl.class);
  IElementType ARG_TO_BLOCK = new RubyElementType("ARG_TO_BLOCK", RArgumentToBlockImpl.class);
  /**
   * The do and brace block forms are separate node types with separate classes, so code meant for
   * any code block has to accept both.
   */
  IElementType DO_CODE_BLOCK = new RubyElementType("DO_CODE_BLOCK", RDoCodeBlockImpl.class);
  IElementType BRACE_CODE_BLOCK = new RubyElementType("BRACE_CODE_BLOCK", RBraceCodeBlockImpl.class);
  IElementType BLOCK_VARIABLES = new RubyElementType("BLOCK_VARIABLES", RBlockVariablesImpl.class);

  // literals
  IElementType INTEGER = new RubyElementType("INTEGER", RIntegerConstantImpl.class);
  IElementType FLOAT = new RubyElementType("FLOAT", RFloatConstantImpl.class);
  IElementType SYMBOL = new RubyElementType("SYMBOL", RSymbolImpl.class);
  /**
   * STRING and NI_STRING map to different literal classes, X_STRING to the broader RBaseStringImpl
   * and STRINGS to RStringsImpl, so each kind of string has a class of its own.
   */
  IElementType STRING = new RubyElementType("STRING", RDStringLiteralImpl.class);
  IElementType NI_STRING = new RubyElementType("NI_STRING", RStringLiteralImpl.class);
  IElementType X_STRING = new RubyElementType("X_STRING", RBaseStringImpl.class);
  IElementType STRINGS = new RubyElementType("STRINGS", RStringsImpl.class);
  IElementType REGEXP = new RubyElementType("REGEXP", RRegexpLiteralImpl.class);
  /**
   * WORDS and NI_WORDS share RWordsImpl, as do SYMBOLS and NI_SYMBOLS in Ruby19ElementTypes, so
   * four node types make elements of one class.
   */
  IElementType WORDS = new RubyElementType("WORDS", RWordsImpl.class);
  IElementType NI_WORDS = new RubyElementType("NI_WORDS", RWordsImpl.class);
  /**
   * Heredocs get two node types with separate classes, one for the id and one for the value.
   */
  IElementType HEREDOC_ID = new RubyElementType("HEREDOC_ID", RHeredocIdImpl.class);
  IElementType HEREDOC_VALUE = new RubyElementType("HEREDOC_VALUE", RHeredocValueImpl.class);
  IElementType EXPR_SUBTITUTION = new RubyElementType("EXPR_SUBTITUTION", RExpressionSubstitutionImpl.class);
  IElementType ARRAY = new RubyElementType("ARRAY", RArrayImpl.class);
  IElementType ASSOC = new RubyElementType("ASSOC", RAssocImpl.class);
  IElementType ASSOC_LIST = new RubyElementType("ASSOC_LIST", RAssocListImpl.class);

  // variables and names
  IElementType IDENTIFIER = new RubyElementType("IDENTIFIER", RIdentifierImpl.class);
  IElementType FID = new RubyElementType("FID", RFidImpl.class);
  /**
   * GLOBAL_VARIABLE and SUPER are plain, unlike IDENTIFIER, FID and PSEUDO_CONSTANT, so their
   * elements have no class of their own.
   */
  IElementType GLOBAL_VARIABLE = plain("GLOBAL_VARIABLE");
  IElementType PSEUDO_CONSTANT = new RubyElementType("PSEUDO_CONSTANT", RPseudoConstantImpl.class);
  IElementType SUPER = plain("SUPER");
  IElementType OP = new RubyElementType("OP", RFNameImpl.class);

  /**
   * A node type whose elements get the plain Ruby PSI element.
   */
  private static IElementType plain(String name) {
    // Passes null as the second and third arguments; RubyTokenType puts its real text in the
    // second, so these node types have no real text either. Being private, it serves only this
    // interface, and Ruby19ElementTypes declares its own copy.
    return new RubyElementType(name, null, null);
  }
}
