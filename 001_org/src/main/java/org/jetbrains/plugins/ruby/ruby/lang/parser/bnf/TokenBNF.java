/*
 * Collects lexer-token sets used to classify tokens: whitespace and comments, reserved words,
 * assignment and operator tokens, names, variables, the pieces of strings, symbols, regexps and
 * heredocs, brackets, and the tokens after which a line continues. Larger sets are unions of
 * smaller ones made with TokenSet.orSet when the class is initialised, so a change to a base set
 * reaches every union built from it. FirstLastTokensBNF builds on tVARIABLES, tSTRINGS_BEGINNINGS
 * and tREFS. COMPSTMT tests the heredoc beginnings and ends. tCID alone mixes in parser node
 * types.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;

/**
 * Sets of lexer tokens the parser and the tree's users test against.
 */
public abstract class TokenBNF implements RubyTokenTypes {
  public static final TokenSet tWHITESPACES = TokenSet.create(tWHITE_SPACE, tLINE_CONTINUATION);
  public static final TokenSet tCOMMENTS = TokenSet.create(TLINE_COMMENT, tBLOCK_COMMENT, tEND_MARKER);

  /**
   * These keywords sit both in kALL_RESWORDS and in tVARIABLES, so self, nil and the like count as
   * reserved words and also as variables that start a primary.
   */
  public static final TokenSet kPSEUDO_CONSTANTS =
    TokenSet.create(kSELF, kNIL, kTRUE, kFALSE, k__FILE__, k__LINE__, Ruby19TokenTypes.k__ENCODING__);

  public static final TokenSet kALL_RESWORDS = TokenSet.orSet(kPSEUDO_CONSTANTS, TokenSet.create(
    kCLASS, kMODULE, kDEF, kUNDEF, kBEGIN, kRESCUE, kENSURE, kEND, kIF, kUNLESS, kTHEN, kELSIF, kELSE, kCASE, kWHEN,
    kWHILE, kUNTIL, kFOR, kBREAK, kNEXT, kREDO, kRETRY, kIN, kDO, kRETURN, kYIELD, kSUPER, kAND, kOR, kNOT, kALIAS,
    kDEFINED, kIF_MOD, kUNLESS_MOD, kWHILE_MOD, kUNTIL_MOD, kRESCUE_MOD, klBEGIN, klEND, kDO_COND));

  /**
   * Unlike STMT's MODIFIERS, this set also holds kDO_COND.
   */
  public static final TokenSet tMOD_KEYWORDS = TokenSet.create(kIF_MOD, kUNLESS_MOD, kWHILE_MOD, kUNTIL_MOD, kRESCUE_MOD, kDO_COND);

  public static final TokenSet tOP_ASGNS = TokenSet.create(
    tPLUS_OP_ASGN, tMINUS_OP_ASGN, tMULT_OP_ASGN, tDIV_OP_ASGN, tPERC_OP_ASGN, tPOW_OP_ASGN, tAND_OP_ASGN, tOR_OP_ASGN,
    tBIT_AND_OP_ASGN, tBIT_OR_OP_ASGN, tXOR_OP_ASGN, tLSHFT_OP_ASGN, tRSHFT_OP_ASGN);
  /**
   * The op-assignments plus plain "=": for example "+=" and "=" are both in this set.
   */
  public static final TokenSet tASSGNS = TokenSet.orSet(tOP_ASGNS, TokenSet.create(tASSGN));

  /** Operators that may name a method: def +(other), :<=>, a.send(:[]) */
  public static final TokenSet tOPS = TokenSet.create(
    tPIPE, tXOR, tBIT_AND, tAMPER, tCMP, tEQ, tEQQ, tMATCH, tNMATCH, tGT, tGEQ, tLT, tLEQ, tNEQ, tLSHFT, tRSHFT,
    tPLUS, tMINUS, tMULT, tSTAR, tDIV, tPERC, tPOW, Ruby19TokenTypes.tDOUBLE_STAR, tTILDE, tUPLUS, tUMINUS, tAREF, tASET,
    tEXCLAMATION);
  /**
   * The keyword kNOT sits beside the symbolic operators.
   */
  public static final TokenSet tUNARY_OPS = TokenSet.create(tUPLUS, tUMINUS, tTILDE, tEXCLAMATION, kNOT);

  /** A constant or identifier, as token or as node: the name declared by an argument */
  public static final TokenSet tCID =
    TokenSet.create(tIDENTIFIER, tCONSTANT, RubyElementTypes.IDENTIFIER, RubyStubElementTypes.CONSTANT);
  /**
   * Names a call may use. tOPERATION2 widens this set with every operator in tOPS.
   */
  public static final TokenSet tOPERATION = TokenSet.create(tIDENTIFIER, tCONSTANT, tFID);
  public static final TokenSet tOPERATION2 = TokenSet.orSet(tOPERATION, tOPS);
  public static final TokenSet tF_NORMARGS = TokenSet.create(tIDENTIFIER, tCONSTANT, tIVAR, tGVAR, tCVAR);

  public static final TokenSet tREFS = TokenSet.create(tBACK_REF, tNTH_REF);
  public static final TokenSet tVARS = TokenSet.create(tIVAR, tCVAR, tGVAR);
  /**
   * kSUPER is in this set too, so "super" starts a primary like any variable.
   */
  public static final TokenSet tVARIABLES =
    TokenSet.orSet(kPSEUDO_CONSTANTS, TokenSet.create(kSUPER, tIDENTIFIER, tCONSTANT, tIVAR, tCVAR, tGVAR));
  /** What may follow "#" inside a string: #@a, #@@a, #$a, #$1 */
  public static final TokenSet tSTRING_DVAR = TokenSet.orSet(tREFS, TokenSet.create(tGVAR, tIVAR, tCVAR));

  public static final TokenSet tSTRING_LIKE_CONTENTS =
    TokenSet.create(tSTRING_CONTENT, tREGEXP_CONTENT, tHEREDOC_CONTENT, tESCAPE_SEQUENCE);
  /**
   * The token is qualified because the TokenSet field tSTRING_DVAR declared above hides the
   * inherited token constant of the same name inside this class.
   */
  private static final TokenSet tEMBEDDINGS = TokenSet.create(tSTRING_CONTENT, tESCAPE_SEQUENCE, tSTRING_DBEG, RubyTokenTypes.tSTRING_DVAR);

  public static final TokenSet tSTRINGS_BEGINNINGS = TokenSet.create(tDOUBLE_QUOTED_STRING_BEG, tSINGLE_QUOTED_STRING_BEG);
  public static final TokenSet tSTRING_TOKENS = TokenSet.orSet(tEMBEDDINGS, tSTRINGS_BEGINNINGS, TokenSet.create(tXSTRING_BEG));
  public static final TokenSet tSYMBOLS_TOKENS =
    TokenSet.orSet(tEMBEDDINGS, TokenSet.create(Ruby19TokenTypes.tSYMBOLS_BEG, Ruby19TokenTypes.tQSYMBOLS_BEG));
  public static final TokenSet tREGEXP_BEGINNINGS = TokenSet.create(tREGEXP_BEG);

  public static final TokenSet tHEREDOC_ENDS = TokenSet.create(tHEREDOC_END, tHEREDOC_INDENTED_END);
  /**
   * The same qualification as in tEMBEDDINGS is needed here. Unlike the string set, this set
   * starts with heredoc content, not string content.
   */
  public static final TokenSet tHEREDOC_VALUE_BEGINNINGS = TokenSet.create(tHEREDOC_CONTENT, tESCAPE_SEQUENCE, tSTRING_DBEG, RubyTokenTypes.tSTRING_DVAR);
  public static final TokenSet tHEREDOC_TOKENS = tHEREDOC_VALUE_BEGINNINGS;

  public static final TokenSet tCODE_BLOCK_BEG_TOKENS = TokenSet.create(kDO, tLBRACE);
  /**
   * Opening tokens come in several lexer variants, while tRBRACES has one closer for each bracket
   * kind: "(" has tLPAREN, tfLPAREN and tLPAREN_ARG, all closed by tRPAREN.
   */
  public static final TokenSet tLBRACES = TokenSet.create(tLBRACE, tfLBRACE, tLPAREN, tfLPAREN, tLPAREN_ARG, tLBRACK, tfLBRACK);
  public static final TokenSet tRBRACES = TokenSet.create(tRBRACE, tRPAREN, tRBRACK);
  /** After these a statement goes on on the next line, which is indented as a continuation. */
  public static final TokenSet tCONTINUATION_INDENT = TokenSet.orSet(tASSGNS, TokenSet.create(
    tCOMMA, tDOT, tCOLON2, tASSOC, tPLUS, tMINUS, tMULT, tDIV, tPERC, tPOW, tAND, tOR, kAND, kOR, tPIPE, tBIT_AND,
    tXOR, tLSHFT, tRSHFT, tQUESTION, tCOLON, tEQ, tNEQ, tLT, tGT, tLEQ, tGEQ, tCMP, tEQQ, tMATCH, tNMATCH));
}
