/*
 * Groups binary operator tokens into one set per precedence level and unions them. Parser code can
 * then test a token against a single level, or against any binary operator, with one contains
 * call. The token constants come from RubyTokenTypes through the implemented interface. The regexp
 * and word-list sets share the same embedding tokens and differ only in their opening tokens.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;

/**
 * Token sets of the expression grammar: binary operators, by precedence level, and the contents of
 * regexps and word lists.
 */
public abstract class BNF implements RubyTokenTypes {
  public static final TokenSet tBOOL_OR_OPS = TokenSet.create(tOR, kOR);
  public static final TokenSet tBOOL_AND_OPS = TokenSet.create(tAND, kAND);
  public static final TokenSet tEQUALITY_OPS = TokenSet.create(tCMP, tEQ, tEQQ, tNEQ);
  public static final TokenSet tMATCH_OPS = TokenSet.create(tMATCH, tNMATCH);
  public static final TokenSet tCOMPARISON_OPS = TokenSet.create(tLT, tGT, tLEQ, tGEQ);
  public static final TokenSet tBIT_OR_OPS = TokenSet.create(tPIPE, tXOR);
  public static final TokenSet tBIT_AND_OPS = TokenSet.create(tBIT_AND);
  public static final TokenSet tSHIFT_OPS = TokenSet.create(tLSHFT, tRSHFT);
  public static final TokenSet tADDITIVE_OPS = TokenSet.create(tPLUS, tMINUS);
  public static final TokenSet tMULTIPLICATIVE_OPS = TokenSet.create(tMULT, tDIV, tPERC);
  public static final TokenSet tRANGE_OPS = TokenSet.create(tDOT2, tDOT3);

  /**
   * tPOW has no level set of its own, so it is added here as a one-token set. Any new level set
   * must also be added to this union, or tBINARY_OPS will not see it.
   */
  public static final TokenSet tBINARY_OPS = TokenSet.orSet(tBOOL_OR_OPS, tBOOL_AND_OPS, tEQUALITY_OPS, tMATCH_OPS,
    tCOMPARISON_OPS, tBIT_OR_OPS, tBIT_AND_OPS, tSHIFT_OPS, tADDITIVE_OPS, tMULTIPLICATIVE_OPS, tRANGE_OPS,
    TokenSet.create(tPOW));

  /**
   * Here tSTRING_DVAR is the inherited token. This set is private, so TokenBNF keeps its own copy
   * of the same four tokens.
   */
  private static final TokenSet tEMBEDDINGS = TokenSet.create(tSTRING_CONTENT, tESCAPE_SEQUENCE, tSTRING_DBEG, tSTRING_DVAR);
  public static final TokenSet tREGEXP_TOKENS = TokenSet.orSet(tEMBEDDINGS, TokenSet.create(tREGEXP_BEG, tREGEXP_CONTENT));
  public static final TokenSet tWORDS_TOKENS = TokenSet.orSet(tEMBEDDINGS, TokenSet.create(tWORDS_BEG, tQWORDS_BEG));
}
