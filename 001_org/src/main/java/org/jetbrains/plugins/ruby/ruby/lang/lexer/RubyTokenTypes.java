package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;

/**
 * Tokens of the Ruby lexer. A "t" prefix marks punctuation, names and literals, "k" a keyword.
 * Where one character has several roles the lexer gives it several tokens: tSTAR is a splat and
 * tMULT a product, tAMPER a block argument and tBIT_AND a bit conjunction, tUPLUS/tUMINUS are unary;
 * tfLPAREN opens arguments right after a method name, tLPAREN_ARG after a name and a space,
 * tLPAREN a group; tfLBRACK indexes an expression, tLBRACK opens an array; tfLBRACE opens a hash
 * where an expression starts, tLBRACE a block after a call (or a hash after "{" of arguments);
 * tCOLON3 is "::" at the start of an expression. The modifier forms of if/unless/while/until/rescue
 * follow a statement on the same line.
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
  IElementType kIF_MOD = new RubyTokenType("if modifier", "if");
  IElementType kUNLESS_MOD = new RubyTokenType("unless modifier", "unless");
  IElementType kWHILE_MOD = new RubyTokenType("while modifier", "while");
  IElementType kUNTIL_MOD = new RubyTokenType("until modifier", "until");
  IElementType kRESCUE_MOD = new RubyTokenType("rescue modifier", "rescue");
  IElementType klBEGIN = new RubyTokenType("BEGIN", "BEGIN");
  IElementType klEND = new RubyTokenType("END", "END");
  IElementType k__LINE__ = new RubyTokenType("__LINE__", "__LINE__");
  IElementType k__FILE__ = new RubyTokenType("__FILE__", "__FILE__");

  // operators and punctuation
  IElementType tPLUS = new RubyTokenType("tPLUS", "+");
  IElementType tMINUS = new RubyTokenType("tMINUS", "-");
  IElementType tMULT = new RubyTokenType("tMULT", "*");
  IElementType tDIV = new RubyTokenType("tDIV", "/");
  IElementType tPERC = new RubyTokenType("tPERC", "%");
  IElementType tPOW = new RubyTokenType("tPOW", "**");
  IElementType tUPLUS = new RubyTokenType("tUPLUS", "+@");
  IElementType tUMINUS = new RubyTokenType("tUMINUS", "-@");
  IElementType tSTAR = new RubyTokenType("tSTAR", "*");
  IElementType tAMPER = new RubyTokenType("tAMPER", "&");
  IElementType tBIT_AND = new RubyTokenType("tBIT_AND", "&");
  IElementType tPIPE = new RubyTokenType("tPIPE", "|");
  IElementType tXOR = new RubyTokenType("tXOR", "^");
  IElementType tTILDE = new RubyTokenType("tTILDE", "~");
  IElementType tEXCLAMATION = new RubyTokenType("tEXCLAMATION", "!");
  IElementType tLT = new RubyTokenType("tLT", "<");
  IElementType tGT = new RubyTokenType("tGT", ">");
  IElementType tLEQ = new RubyTokenType("tLEQ", "<=");
  IElementType tGEQ = new RubyTokenType("tGEQ", ">=");
  IElementType tEQ = new RubyTokenType("tEQ", "==");
  IElementType tEQQ = new RubyTokenType("tEQQ", "===");
  IElementType tNEQ = new RubyTokenType("tNEQ", "!=");
  IElementType tMATCH = new RubyTokenType("tMATCH", "=~");
  IElementType tNMATCH = new RubyTokenType("tNMATCH", "!~");
  IElementType tCMP = new RubyTokenType("tCMP", "<=>");
  IElementType tAND = new RubyTokenType("tAND", "&&");
  IElementType tOR = new RubyTokenType("tOR", "||");
  IElementType tLSHFT = new RubyTokenType("tLSHFT", "<<");
  IElementType tRSHFT = new RubyTokenType("tRSHFT", ">>");
  IElementType tAREF = new RubyTokenType("tAREF", "[]");
  IElementType tASET = new RubyTokenType("tASET", "[]=");
  IElementType tDOT = new RubyTokenType("tDOT", ".");
  IElementType tDOT2 = new RubyTokenType("tDOT2", "..");
  IElementType tDOT3 = new RubyTokenType("tDOT3", "...");
  IElementType tCOLON = new RubyTokenType("tCOLON", ":");
  IElementType tCOLON2 = new RubyTokenType("tCOLON2", "::");
  IElementType tCOLON3 = new RubyTokenType("tCOLON3", "::");
  IElementType tQUESTION = new RubyTokenType("tQUESTION", "?");
  IElementType tCOMMA = new RubyTokenType("tCOMMA", ",");
  IElementType tSEMICOLON = new RubyTokenType("tSEMICOLON", ";");
  IElementType tASSGN = new RubyTokenType("tASSGN", "=");
  IElementType tASSOC = new RubyTokenType("tASSOC", "=>");
  IElementType tLPAREN = new RubyTokenType("tLPAREN", "(");
  IElementType tfLPAREN = new RubyTokenType("tfLPAREN", "(");
  IElementType tLPAREN_ARG = new RubyTokenType("tLPAREN_ARG", "(");
  IElementType tRPAREN = new RubyTokenType("tRPAREN", ")");
  IElementType tLBRACK = new RubyTokenType("tLBRACK", "[");
  IElementType tfLBRACK = new RubyTokenType("tfLBRACK", "[");
  IElementType tRBRACK = new RubyTokenType("tRBRACK", "]");
  IElementType tLBRACE = new RubyTokenType("tLBRACE", "{");
  IElementType tfLBRACE = new RubyTokenType("tfLBRACE", "{");
  IElementType tRBRACE = new RubyTokenType("tRBRACE", "}");
  IElementType tPLUS_OP_ASGN = new RubyTokenType("tPLUS_OP_ASGN", "+=");
  IElementType tMINUS_OP_ASGN = new RubyTokenType("tMINUS_OP_ASGN", "-=");
  IElementType tMULT_OP_ASGN = new RubyTokenType("tMULT_OP_ASGN", "*=");
  IElementType tDIV_OP_ASGN = new RubyTokenType("tDIV_OP_ASGN", "/=");
  IElementType tPERC_OP_ASGN = new RubyTokenType("tPERC_OP_ASGN", "%=");
  IElementType tPOW_OP_ASGN = new RubyTokenType("tPOW_OP_ASGN", "**=");
  IElementType tAND_OP_ASGN = new RubyTokenType("tAND_OP_ASGN", "&&=");
  IElementType tOR_OP_ASGN = new RubyTokenType("tOR_OP_ASGN", "||=");
  IElementType tBIT_AND_OP_ASGN = new RubyTokenType("tBIT_AND_OP_ASGN", "&=");
  IElementType tBIT_OR_OP_ASGN = new RubyTokenType("tBIT_OR_OP_ASGN", "|=");
  IElementType tXOR_OP_ASGN = new RubyTokenType("tXOR_OP_ASGN", "^=");
  IElementType tLSHFT_OP_ASGN = new RubyTokenType("tLSHFT_OP_ASGN", "<<=");
  IElementType tRSHFT_OP_ASGN = new RubyTokenType("tRSHFT_OP_ASGN", ">>=");

  // names, literals, strings, layout
  IElementType tIDENTIFIER = new RubyTokenType("tIDENTIFIER");
  IElementType tFID = new RubyTokenType("tFID");
  IElementType tCONSTANT = new RubyTokenType("tCONSTANT");
  IElementType tIVAR = new RubyTokenType("tIVAR");
  IElementType tCVAR = new RubyTokenType("tCVAR");
  IElementType tGVAR = new RubyTokenType("tGVAR");
  IElementType tBACK_REF = new RubyTokenType("tBACK_REF");
  IElementType tNTH_REF = new RubyTokenType("tNTH_REF");
  IElementType tINTEGER = new RubyTokenType("tINTEGER");
  IElementType tFLOAT = new RubyTokenType("tFLOAT");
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
  IElementType tSTRING_DBEG = new RubyTokenType("tSTRING_DBEG", "#{");
  IElementType tSTRING_DEND = new RubyTokenType("tSTRING_DEND", "}");
  IElementType tSTRING_DVAR = new RubyTokenType("tSTRING_DVAR", "#");
  IElementType tSYMBEG = new RubyTokenType("tSYMBEG", ":");
  IElementType tHEREDOC_ID = new RubyTokenType("tHEREDOC_ID");
  IElementType tHEREDOC_CONTENT = new RubyTokenType("tHEREDOC_CONTENT");
  IElementType tHEREDOC_END = new RubyTokenType("tHEREDOC_END");
  IElementType tHEREDOC_INDENTED_END = new RubyTokenType("tHEREDOC_INDENTED_END");
  IElementType tEOL = new RubyTokenType("tEOL", "end of line");
  IElementType tWHITE_SPACE = new RubyTokenType("tWHITE_SPACE");
  IElementType tLINE_CONTINUATION = new RubyTokenType("tLINE_CONTINUATION");
  IElementType TLINE_COMMENT = new RubyTokenType("TLINE_COMMENT");
  IElementType tBLOCK_COMMENT = new RubyTokenType("tBLOCK_COMMENT");
  IElementType tEND_MARKER = new RubyTokenType("tEND_MARKER", "__END__");
  IElementType tEOF = new RubyTokenType("tEOF");
  IElementType tBAD_CHARACTER = new RubyTokenType("tBAD_CHARACTER");
}
