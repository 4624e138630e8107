/*
 * Holds the token types of the core Ruby lexer as shared constants. Interface fields are
 * implicitly public, static and final, so each one is created once when the interface is first
 * used, and every class that refers to it gets the same object. Keywords get both a debug name and
 * a real text. Operators and most name and literal tokens use the one-argument constructor, which
 * passes null as the real text. Several constants share a debug name, so only the field, that is
 * the object reference, tells such tokens apart; their printed form does not.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;

/**
 * Tokens of the Ruby lexer. A "t" prefix marks punctuation, names and literals, "k" a keyword.
 * Keywords and punctuation are named by their text ("def", "::"), the others by their field name.
 * Where one character has several roles the lexer gives it several tokens: tSTAR is a splat and
 * tMULT a product, tAMPER a block argument and tBIT_AND a bit conjunction, tUPLUS/tUMINUS are unary;
 * tfLPAREN opens arguments right after a method name, tLPAREN_ARG after a name and a space,
 * tLPAREN a group; tfLBRACK indexes an expression, tLBRACK opens an array; tfLBRACE is "{" right
 * after return, break or next (a hash), tLBRACE any other "{", a hash or a block by its place;
 * tCOLON3 is "::" at the start of an expression. The modifier forms of if/unless/while/until/rescue
 * follow a statement on the same line; kDO_COND is the "do" that ends the condition of while, until
 * or for.
 */
public interface RubyTokenTypes {
  // keywords
  IElementType kCLASS = new RubyTokenType("class", "class");
  IElementType kMODULE = new RubyTokenType("module", "module");
  IElementType kDEF = new RubyTokenType("def", "def");
  IElementType kUNDEF = new RubyTokenType("undef", "undef");
  IElementType kBEGIN = new RubyTokenType("begin", "begin");
  IElementType kRESCUE = new RubyTokenType("rescue", "rescue");
  IElementType kENSURE = new RubyTokenType("ensure", "ensure");
  IElementType kEND = new RubyTokenType("end", "end");
  IElementType kIF = new RubyTokenType("if", "if");
  IElementType kUNLESS = new RubyTokenType("unless", "unless");
  IElementType kTHEN = new RubyTokenType("then", "then");
  IElementType kELSIF = new RubyTokenType("elsif", "elsif");
  IElementType kELSE = new RubyTokenType("else", "else");
  IElementType kCASE = new RubyTokenType("case", "case");
  IElementType kWHEN = new RubyTokenType("when", "when");
  IElementType kWHILE = new RubyTokenType("while", "while");
  IElementType kUNTIL = new RubyTokenType("until", "until");
  IElementType kFOR = new RubyTokenType("for", "for");
  IElementType kBREAK = new RubyTokenType("break", "break");
  IElementType kNEXT = new RubyTokenType("next", "next");
  IElementType kREDO = new RubyTokenType("redo", "redo");
  IElementType kRETRY = new RubyTokenType("retry", "retry");
  IElementType kIN = new RubyTokenType("in", "in");
  IElementType kDO = new RubyTokenType("do", "do");
  IElementType kRETURN = new RubyTokenType("return", "return");
  IElementType kYIELD = new RubyTokenType("yield", "yield");
  IElementType kSUPER = new RubyTokenType("super", "super");
  IElementType kSELF = new RubyTokenType("self", "self");
  IElementType kNIL = new RubyTokenType("nil", "nil");
  IElementType kTRUE = new RubyTokenType("true", "true");
  IElementType kFALSE = new RubyTokenType("false", "false");
  IElementType kAND = new RubyTokenType("and", "and");
  IElementType kOR = new RubyTokenType("or", "or");
  IElementType kNOT = new RubyTokenType("not", "not");
  IElementType kALIAS = new RubyTokenType("alias", "alias");
  IElementType kDEFINED = new RubyTokenType("defined?", "defined?");
  /**
   * Carries the same real text "do" as kDO but a different debug name, so the two print
   * differently in debug output while sharing their real text; only the reference shows which of
   * them the lexer returned.
   */
  IElementType kDO_COND = new RubyTokenType("do condition", "do");
  /**
   * Each modifier keyword pairs a descriptive debug name with the bare keyword as real text, the
   * same real text as kIF, kUNLESS, kWHILE, kUNTIL and kRESCUE.
   */
  IElementType kIF_MOD = new RubyTokenType("if modifier", "if");
  IElementType kUNLESS_MOD = new RubyTokenType("unless modifier", "unless");
  IElementType kWHILE_MOD = new RubyTokenType("while modifier", "while");
  IElementType kUNTIL_MOD = new RubyTokenType("until modifier", "until");
  IElementType kRESCUE_MOD = new RubyTokenType("rescue modifier", "rescue");
  /**
   * klBEGIN and klEND are the upper-case BEGIN and END, separate objects from kBEGIN and kEND,
   * whose real text is lower case.
   */
  IElementType klBEGIN = new RubyTokenType("BEGIN", "BEGIN");
  IElementType klEND = new RubyTokenType("END", "END");
  IElementType k__LINE__ = new RubyTokenType("__LINE__", "__LINE__");
  IElementType k__FILE__ = new RubyTokenType("__FILE__", "__FILE__");

  // operators and punctuation
  IElementType tPLUS = new RubyTokenType("+");
  /**
   * From here on, the debug name is the operator text itself and the real text is null.
   */
  IElementType tMINUS = new RubyTokenType("-");
  /**
   * tMULT and tSTAR below are both "*", as tPOW and Ruby19TokenTypes.tDOUBLE_STAR are both "**";
   * such pairs differ only by reference.
   */
  IElementType tMULT = new RubyTokenType("*");
  IElementType tDIV = new RubyTokenType("/");
  IElementType tPERC = new RubyTokenType("%");
  IElementType tPOW = new RubyTokenType("**");
  /**
   * The "@" suffix follows Ruby's method names for unary plus and minus, and it keeps these debug
   * names apart from tPLUS and tMINUS.
   */
  IElementType tUPLUS = new RubyTokenType("+@");
  IElementType tUMINUS = new RubyTokenType("-@");
  IElementType tSTAR = new RubyTokenType("*");
  IElementType tAMPER = new RubyTokenType("&");
  /**
   * Has the same debug name "&" as tAMPER.
   */
  IElementType tBIT_AND = new RubyTokenType("&");
  IElementType tPIPE = new RubyTokenType("|");
  IElementType tXOR = new RubyTokenType("^");
  IElementType tTILDE = new RubyTokenType("~");
  IElementType tEXCLAMATION = new RubyTokenType("!");
  IElementType tLT = new RubyTokenType("<");
  IElementType tGT = new RubyTokenType(">");
  IElementType tLEQ = new RubyTokenType("<=");
  IElementType tGEQ = new RubyTokenType(">=");
  IElementType tEQ = new RubyTokenType("==");
  IElementType tEQQ = new RubyTokenType("===");
  IElementType tNEQ = new RubyTokenType("!=");
  IElementType tMATCH = new RubyTokenType("=~");
  IElementType tNMATCH = new RubyTokenType("!~");
  IElementType tCMP = new RubyTokenType("<=>");
  IElementType tAND = new RubyTokenType("&&");
  IElementType tOR = new RubyTokenType("||");
  IElementType tLSHFT = new RubyTokenType("<<");
  IElementType tRSHFT = new RubyTokenType(">>");
  /**
   * Named by Ruby's index-reader and index-writer method names, "[]" and "[]=".
   */
  IElementType tAREF = new RubyTokenType("[]");
  IElementType tASET = new RubyTokenType("[]=");
  IElementType tDOT = new RubyTokenType(".");
  IElementType tDOT2 = new RubyTokenType("..");
  IElementType tDOT3 = new RubyTokenType("...");
  IElementType tCOLON = new RubyTokenType(":");
  IElementType tCOLON2 = new RubyTokenType("::");
  /**
   * Has the same debug name as tCOLON2; tCOLON is a single ":", and tSYMBEG further down also
   * carries ":" as its real text.
   */
  IElementType tCOLON3 = new RubyTokenType("::");
  IElementType tQUESTION = new RubyTokenType("?");
  IElementType tCOMMA = new RubyTokenType(",");
  IElementType tSEMICOLON = new RubyTokenType(";");
  IElementType tASSGN = new RubyTokenType("=");
  IElementType tASSOC = new RubyTokenType("=>");
  IElementType tLPAREN = new RubyTokenType("(");
  /**
   * There are three "(" tokens here and, below, two "[" and two "{" tokens that print alike, so
   * code that must accept any opening bracket of one kind has to test each field.
   */
  IElementType tfLPAREN = new RubyTokenType("(");
  IElementType tLPAREN_ARG = new RubyTokenType("(");
  IElementType tRPAREN = new RubyTokenType(")");
  IElementType tLBRACK = new RubyTokenType("[");
  IElementType tfLBRACK = new RubyTokenType("[");
  IElementType tRBRACK = new RubyTokenType("]");
  IElementType tLBRACE = new RubyTokenType("{");
  IElementType tfLBRACE = new RubyTokenType("{");
  IElementType tRBRACE = new RubyTokenType("}");
  /**
   * Each compound assignment has its own token, thirteen in all, from "+=" to ">>=".
   */
  IElementType tPLUS_OP_ASGN = new RubyTokenType("+=");
  IElementType tMINUS_OP_ASGN = new RubyTokenType("-=");
  IElementType tMULT_OP_ASGN = new RubyTokenType("*=");
  IElementType tDIV_OP_ASGN = new RubyTokenType("/=");
  IElementType tPERC_OP_ASGN = new RubyTokenType("%=");
  IElementType tPOW_OP_ASGN = new RubyTokenType("**=");
  IElementType tAND_OP_ASGN = new RubyTokenType("&&=");
  IElementType tOR_OP_ASGN = new RubyTokenType("||=");
  IElementType tBIT_AND_OP_ASGN = new RubyTokenType("&=");
  IElementType tBIT_OR_OP_ASGN = new RubyTokenType("|=");
  IElementType tXOR_OP_ASGN = new RubyTokenType("^=");
  IElementType tLSHFT_OP_ASGN = new RubyTokenType("<<=");
  IElementType tRSHFT_OP_ASGN = new RubyTokenType(">>=");

  // names, literals, strings, layout
  IElementType tIDENTIFIER = new RubyTokenType("tIDENTIFIER");
  /**
   * From here on, the debug name is the field name itself, so printing these tokens shows "tFID"
   * and the like, not source text; only those built with a second argument carry a real text.
   */
  IElementType tFID = new RubyTokenType("tFID");
  IElementType tCONSTANT = new RubyTokenType("tCONSTANT");
  IElementType tIVAR = new RubyTokenType("tIVAR");
  IElementType tCVAR = new RubyTokenType("tCVAR");
  IElementType tGVAR = new RubyTokenType("tGVAR");
  IElementType tBACK_REF = new RubyTokenType("tBACK_REF");
  IElementType tNTH_REF = new RubyTokenType("tNTH_REF");
  IElementType tINTEGER = new RubyTokenType("tINTEGER");
  IElementType tFLOAT = new RubyTokenType("tFLOAT");
  /**
   * Double- and single-quoted strings have separate begin tokens but there is one tSTRING_END for
   * both, while regexps and word lists have their own content and end tokens.
   */
  IElementType tDOUBLE_QUOTED_STRING_BEG = new RubyTokenType("tDOUBLE_QUOTED_STRING_BEG");
  IElementType tSINGLE_QUOTED_STRING_BEG = new RubyTokenType("tSINGLE_QUOTED_STRING_BEG");
  IElementType tXSTRING_BEG = new RubyTokenType("tXSTRING_BEG");
  IElementType tREGEXP_BEG = new RubyTokenType("tREGEXP_BEG");
  IElementType tWORDS_BEG = new RubyTokenType("tWORDS_BEG");
  IElementType tQWORDS_BEG = new RubyTokenType("tQWORDS_BEG");
  IElementType tSTRING_CONTENT = new RubyTokenType("tSTRING_CONTENT");
  IElementType tSTRING_END = new RubyTokenType("tSTRING_END");
  IElementType tREGEXP_CONTENT = new RubyTokenType("tREGEXP_CONTENT");
  IElementType tREGEXP_END = new RubyTokenType("tREGEXP_END");
  IElementType tWORDS_END = new RubyTokenType("tWORDS_END");
  IElementType tESCAPE_SEQUENCE = new RubyTokenType("tESCAPE_SEQUENCE");
  /**
   * The three interpolation tokens carry "#{", "}" and "#" as real text; the real text of
   * tSTRING_DEND equals the debug name of tRBRACE.
   */
  IElementType tSTRING_DBEG = new RubyTokenType("tSTRING_DBEG", "#{");
  IElementType tSTRING_DEND = new RubyTokenType("tSTRING_DEND", "}");
  IElementType tSTRING_DVAR = new RubyTokenType("tSTRING_DVAR", "#");
  IElementType tSYMBEG = new RubyTokenType("tSYMBEG", ":");
  /**
   * A heredoc has an id token, a content token and two end tokens, tHEREDOC_END and
   * tHEREDOC_INDENTED_END.
   */
  IElementType tHEREDOC_ID = new RubyTokenType("tHEREDOC_ID");
  IElementType tHEREDOC_CONTENT = new RubyTokenType("tHEREDOC_CONTENT");
  IElementType tHEREDOC_END = new RubyTokenType("tHEREDOC_END");
  IElementType tHEREDOC_INDENTED_END = new RubyTokenType("tHEREDOC_INDENTED_END");
  /**
   * The real text of tEOL is a description, "end of line", not source text.
   */
  IElementType tEOL = new RubyTokenType("tEOL", "end of line");
  IElementType tWHITE_SPACE = new RubyTokenType("tWHITE_SPACE");
  IElementType tLINE_CONTINUATION = new RubyTokenType("tLINE_CONTINUATION");
  IElementType TLINE_COMMENT = new RubyTokenType("TLINE_COMMENT");
  IElementType tBLOCK_COMMENT = new RubyTokenType("tBLOCK_COMMENT");
  /**
   * tEND_MARKER carries its spelling "__END__" as real text, while tEOF has none.
   */
  IElementType tEND_MARKER = new RubyTokenType("tEND_MARKER", "__END__");
  IElementType tEOF = new RubyTokenType("tEOF");
  IElementType tBAD_CHARACTER = new RubyTokenType("tBAD_CHARACTER");
}
