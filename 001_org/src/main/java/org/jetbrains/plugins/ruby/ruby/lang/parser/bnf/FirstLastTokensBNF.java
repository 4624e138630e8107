/*
 * Builds first-token sets layer by layer: literal starts, then primary starts, which add
 * TokenBNF's variable, string-start and reference sets plus brackets and keywords, then argument
 * starts, which add unary operators, then aref-argument starts, which add splat, block-pass and
 * not. The command and command-call sets are the argument set itself, so the three always agree.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;

/**
 * The tokens each grammar rule may start with; a rule that does not see one of them consumes
 * nothing and gives EMPTY_INPUT.
 */
public abstract class FirstLastTokensBNF implements RubyTokenTypes {
  public static final TokenSet tLITERAL_FIRST_TOKEN = TokenSet.create(tINTEGER, tFLOAT, tSYMBEG);

  /**
   * This set includes Ruby 1.9 tokens whatever the language level; whether they ever occur depends
   * on the lexer.
   */
  public static final TokenSet tPRIMARY_FIRST_TOKENS = TokenSet.orSet(
    tLITERAL_FIRST_TOKEN, TokenBNF.tVARIABLES, TokenBNF.tSTRINGS_BEGINNINGS, TokenBNF.tREFS,
    TokenSet.create(tXSTRING_BEG, tREGEXP_BEG, tWORDS_BEG, tQWORDS_BEG, tHEREDOC_ID, tFID,
                    Ruby19TokenTypes.tSYMBOLS_BEG, Ruby19TokenTypes.tQSYMBOLS_BEG, Ruby19TokenTypes.tONE_CHARACTER_STRING,
                    Ruby19TokenTypes.tLAMBDA, tCOLON3, tLBRACK, tLBRACE, tfLBRACE, tLPAREN, tLPAREN_ARG, tfLPAREN,
                    kCLASS, kMODULE, kDEF, kIF, kUNLESS, kWHILE, kUNTIL, kCASE, kFOR, kBEGIN, kYIELD, kDEFINED,
                    kBREAK, kNEXT, kREDO, kRETRY, kRETURN));

  public static final TokenSet tARG_FIRST_TOKEN = TokenSet.orSet(tPRIMARY_FIRST_TOKENS,
    TokenSet.create(tUMINUS, tUPLUS, tEXCLAMATION, tTILDE, Ruby19TokenTypes.tDOUBLE_STAR));

  public static final TokenSet tCOMMAND_FIRST_TOKENS = tARG_FIRST_TOKEN;

  public static final TokenSet tCOMMAND_CALL_FIRST_TOKENS = tCOMMAND_FIRST_TOKENS;

  public static final TokenSet tAREF_ARGS_FIRST_TOKENS =
    TokenSet.orSet(tARG_FIRST_TOKEN, TokenSet.create(tSTAR, tAMPER, kNOT));
}
