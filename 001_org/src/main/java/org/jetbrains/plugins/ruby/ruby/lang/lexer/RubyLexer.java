package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.AbstractRubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The Ruby lexer. Ruby's tokens depend on what came before: the last significant token tells
 * whether an expression begins here (then "/" opens a regexp, "-" is unary, "[" opens an array) or a
 * value just ended (then "/" divides and "if" is a modifier). String-like literals are kept on a
 * stack, so a literal's content, its "#{...}" substitutions (code again, up to the matching "}")
 * and its end come as separate tokens. Heredocs named on a line are read after that line's end:
 * their bodies, then the end marker lines. A line end where an expression goes on (after an
 * operator, a comma, an opening bracket, or before ".name" on the next line) is whitespace, not tEOL.
 */
public class RubyLexer extends AbstractRubyLexer implements RubyTokenTypes, Ruby19TokenTypes {
  private static final Map<String, IElementType> KEYWORDS = new HashMap<String, IElementType>();

  static {
    for (IElementType keyword : TokenBNF.kALL_RESWORDS.getTypes()) {
      if (keyword instanceof RubyTokenType && !TokenBNF.tMOD_KEYWORDS.contains(keyword)) {
        KEYWORDS.put(((RubyTokenType)keyword).getRealText(), keyword);
      }
    }
    KEYWORDS.put("__ENCODING__", k__ENCODING__);
  }

  private static final TokenSet VALUE_ENDS = TokenSet.create(
    tIDENTIFIER, tFID, tCONSTANT, tIVAR, tCVAR, tGVAR, tBACK_REF, tNTH_REF, tINTEGER, tFLOAT, tSTRING_END, tREGEXP_END,
    tWORDS_END, tSYMBOLS_END, tONE_CHARACTER_STRING, tHEREDOC_ID, tRPAREN, tRBRACK, tRBRACE, kEND, kSELF, kNIL, kTRUE,
    kFALSE, k__FILE__, k__LINE__, k__ENCODING__, kREDO, kRETRY, kSUPER, kYIELD);

  /** After these keywords a value may follow, but "if" and the like are still modifiers */
  private static final TokenSet MID_KEYWORDS = TokenSet.create(kRETURN, kBREAK, kNEXT);

  /** After these a line end ends the statement even though a value may follow them */
  private static final TokenSet LINE_END_SIGNIFICANT =
    TokenSet.create(kRETURN, kBREAK, kNEXT, kYIELD, kSUPER, kRESCUE, tEOL, tHEREDOC_END, tHEREDOC_INDENTED_END);

  /** Keywords that may stand as method names after "." or "def" */
  private static final TokenSet METHOD_NAME_STARTS = TokenSet.create(tDOT, tCOLON2, kDEF);

  /** After these an operator is a method's name, as in "def +", ":<<", "alias [] new" */
  private static final TokenSet NAME_PREFIXES = TokenSet.create(kDEF, tDOT, tSYMBEG, kALIAS, kUNDEF);

  private static final int STRING = 0;
  private static final int REGEXP = 1;
  private static final int WORDS = 2;
  private static final int SYMBOLS = 3;
  private static final int HEREDOC = 4;
  private static final int CODE = 5;

  /** A literal being read, or code inside a substitution */
  private static final class Literal {
    final int kind;
    final char open;
    final char close;
    final boolean interpolating;
    final String heredocId;
    final boolean indentedEnd;
    int depth;
    boolean started;

    Literal(int kind, char open, char close, boolean interpolating, String heredocId, boolean indentedEnd) {
      this.kind = kind;
      this.open = open;
      this.close = close;
      this.interpolating = interpolating;
      this.heredocId = heredocId;
      this.indentedEnd = indentedEnd;
    }
  }

  private final LanguageLevel myLanguageLevel;
  private final Deque<Literal> myLiterals = new ArrayDeque<Literal>();
  private final Deque<Literal> myPendingHeredocs = new ArrayDeque<Literal>();
  private boolean myHeredocsStartHere;
  private IElementType myLastToken;
  private IElementType myLastButOneToken;
  private boolean myLastTokenIsName;
  /** Bracket nesting, and the nesting at which the condition of a while, until or for is read (or -1) */
  private int myBracketDepth;
  private int myConditionDepth = -1;
  /** In "alias new old": both are names, whatever they look like */
  private boolean myInAlias;
  private int myAliasNames;
  private boolean mySpaceBefore;
  private boolean myDVarNext;

  public RubyLexer() {
    this(LanguageLevel.DEFAULT);
  }

  public RubyLexer(@NotNull LanguageLevel languageLevel) {
    myLanguageLevel = languageLevel;
  }

  @Override
  protected void reset(int initialState) {
    myLiterals.clear();
    myPendingHeredocs.clear();
    myHeredocsStartHere = false;
    myLastToken = null;
    myLastButOneToken = null;
    myLastTokenIsName = false;
    myInAlias = false;
    myBracketDepth = 0;
    myConditionDepth = -1;
    mySpaceBefore = false;
    myDVarNext = false;
  }

  public int getState() {
    return myLiterals.isEmpty() && myPendingHeredocs.isEmpty() ? 0 : 1;
  }

  @Override
  protected IElementType lexToken() {
    if (!canRead(0)) {
      return null;
    }
    if (myInAlias && myAliasNames >= 2 && !(read(0) == '=' && !mySpaceBefore && "=~>".indexOf(read(1)) < 0)) {
      myInAlias = false;
    }
    final IElementType type = lexTokenInMode();
    if (type == tWHITE_SPACE || type == tLINE_CONTINUATION || type == TLINE_COMMENT || type == tBLOCK_COMMENT) {
      mySpaceBefore = true;
    }
    else {
      // the "=" of a setter's name (:name=, def name=, alias name= other=) ends a value, as a name does
      final boolean setterSymbol = type == tASSGN && !mySpaceBefore &&
                                   (myLastButOneToken == tSYMBEG || myLastButOneToken == kDEF || myInAlias) &&
                                   (myLastToken == tIDENTIFIER || myLastToken == tCONSTANT);
      mySpaceBefore = false;
      myLastTokenIsName = isNamePosition();
      myLastButOneToken = myLastToken;
      myLastToken = setterSymbol ? tIDENTIFIER : type;
      trackCondition(type);
      if (type == kALIAS) {
        myInAlias = true;
        myAliasNames = 0;
      }
      else if (myInAlias && type != tSYMBEG && !setterSymbol) {
        myAliasNames++;
      }
      else if (type == tEOL || type == tSEMICOLON) {
        myInAlias = false;
      }
    }
    return type;
  }

  private IElementType lexTokenInMode() {
    if (myDVarNext) {
      myDVarNext = false;
      return lexVariable();
    }
    if (myHeredocsStartHere) {
      myHeredocsStartHere = false;
      myLiterals.push(myPendingHeredocs.poll());
    }
    final Literal literal = myLiterals.peek();
    if (literal == null || literal.kind == CODE) {
      return lexCode(literal);
    }
    if (literal.kind == HEREDOC) {
      return lexHeredoc(literal);
    }
    return lexLiteral(literal);
  }

  // ---------------------------------------------------------------------------------------------
  // code
  // ---------------------------------------------------------------------------------------------

  private boolean isExpressionBeginning() {
    return myLastToken == null || !(VALUE_ENDS.contains(myLastToken) || myLastTokenIsName);
  }

  private void trackCondition(IElementType type) {
    if (type == tLPAREN || type == tfLPAREN || type == tLPAREN_ARG || type == tLBRACK || type == tfLBRACK ||
        type == tLBRACE || type == tfLBRACE) {
      myBracketDepth++;
    }
    else if (type == tRPAREN || type == tRBRACK || type == tRBRACE) {
      myBracketDepth--;
    }
    else if (type == kWHILE || type == kUNTIL || type == kFOR) {
      myConditionDepth = myBracketDepth;
    }
    else if ((type == tEOL || type == tSEMICOLON || type == kDO_COND) && myBracketDepth <= myConditionDepth) {
      myConditionDepth = -1;
    }
  }

  /** Whether a method name may stand here: after "def", ".", ":" of a symbol, "alias" and "undef" */
  private boolean isNamePosition() {
    return NAME_PREFIXES.contains(myLastToken) || myInAlias;
  }

  /** "foo -1", "puts [1]", "p *a": a name, a space, and the operator glued to what follows */
  private boolean isCommandArgumentStart(int length) {
    return (myLastToken == tIDENTIFIER || myLastToken == tFID || myLastToken == kSUPER || myLastToken == kYIELD) &&
           mySpaceBefore && !isSpace(read(length)) && read(length) != '\n';
  }

  private boolean isUnaryPosition(int length) {
    return isExpressionBeginning() || isCommandArgumentStart(length);
  }

  private boolean atLineStart() {
    final int start = getTokenStart();
    return start == 0 || getBuffer().charAt(start - 1) == '\n';
  }

  private IElementType token(IElementType type, int length) {
    setTokenLength(length);
    return type;
  }

  private IElementType lexCode(Literal substitution) {
    final char c = read(0);
    if (c == '\n') {
      if (!myPendingHeredocs.isEmpty()) {
        myHeredocsStartHere = true;
        return token(tEOL, 1);
      }
      if (continuesOnNextLine() ||
          (myLastToken != null && !myInAlias && isExpressionBeginning() && !LINE_END_SIGNIFICANT.contains(myLastToken))) {
        // after an operator, a comma or an opening bracket the expression goes on on the next line
        return token(tWHITE_SPACE, 1);
      }
      if (myLastToken == null || myLastToken == tEOL) {
        // no statement has begun, or it has ended already: the line end of a blank or comment-only line
        // is whitespace, so the comments above a definition stand next to it
        return token(tWHITE_SPACE, 1);
      }
      return token(tEOL, 1);
    }
    if (isSpace(c)) {
      int i = 1;
      while (isSpace(read(i))) i++;
      return token(tWHITE_SPACE, i);
    }
    if (c == '\\' && read(1) == '\n') {
      return token(tLINE_CONTINUATION, 2);
    }
    if (c == '#') {
      return token(TLINE_COMMENT, lineLength(0));
    }
    if (atLineStart()) {
      if (readString(0, 6).equals("=begin") && (isSpace(read(6)) || read(6) == '\n' || !canRead(6))) {
        return lexBlockComment();
      }
      if (readString(0, 7).equals("__END__") && (read(7) == '\n' || !canRead(7))) {
        int i = 7;
        while (canRead(i)) i++;
        return token(tEND_MARKER, i);
      }
    }
    if (isIdentifierStart(c)) {
      return lexWord();
    }
    if (Character.isDigit(c)) {
      return lexNumber();
    }
    switch (c) {
      case '@':
      case '$':
        return lexVariable();
      case '"':
        return startLiteral(tDOUBLE_QUOTED_STRING_BEG, STRING, '"', true, 1);
      case '\'':
        return startLiteral(tSINGLE_QUOTED_STRING_BEG, STRING, '\'', false, 1);
      case '`':
        if (myLastToken == kDEF || myLastToken == tDOT || myLastToken == tSYMBEG) {
          return token(tIDENTIFIER, 1);
        }
        return startLiteral(tXSTRING_BEG, STRING, '`', true, 1);
      case '%':
        return lexPercent();
      case '/':
        if (read(1) == '=' && !isExpressionBeginning()) return token(tDIV_OP_ASGN, 2);
        if (!isNamePosition() && (isExpressionBeginning() || isCommandArgumentStart(1))) {
          return startLiteral(tREGEXP_BEG, REGEXP, '/', true, 1);
        }
        return token(tDIV, 1);
      case ':':
        return lexColon();
      case '?':
        return lexQuestion();
      case '<':
        return lexLess();
      case '{':
        if (substitution != null) substitution.depth++;
        return token(MID_KEYWORDS.contains(myLastToken) ? tfLBRACE : tLBRACE, 1);
      case '}':
        if (substitution != null) {
          if (substitution.depth == 0) {
            myLiterals.pop();
            return token(tSTRING_DEND, 1);
          }
          substitution.depth--;
        }
        return token(tRBRACE, 1);
      case '(':
        if (!mySpaceBefore && (myLastToken == tIDENTIFIER || myLastToken == tFID || myLastToken == tCONSTANT ||
                               myLastToken == kSUPER || myLastToken == kYIELD || myLastToken == kDEFINED || myLastToken == tDOT)) {
          return token(tfLPAREN, 1);
        }
        if (mySpaceBefore && (myLastToken == tIDENTIFIER || myLastToken == tFID || myLastToken == kYIELD)) {
          return token(tLPAREN_ARG, 1);
        }
        return token(tLPAREN, 1);
      case ')':
        return token(tRPAREN, 1);
      case '[':
        if (isNamePosition() && read(1) == ']') {
          return token(read(2) == '=' ? tASET : tAREF, read(2) == '=' ? 3 : 2);
        }
        if (!mySpaceBefore && !isExpressionBeginning()) {
          return token(tfLBRACK, 1);
        }
        return token(tLBRACK, 1);
      case ']':
        return token(tRBRACK, 1);
      case ',':
        return token(tCOMMA, 1);
      case ';':
        return token(tSEMICOLON, 1);
      case '.':
        if (read(1) == '.') return token(read(2) == '.' ? tDOT3 : tDOT2, read(2) == '.' ? 3 : 2);
        return token(tDOT, 1);
      case '=':
        if (read(1) == '=') return token(read(2) == '=' ? tEQQ : tEQ, read(2) == '=' ? 3 : 2);
        if (read(1) == '~') return token(tMATCH, 2);
        if (read(1) == '>') return token(tASSOC, 2);
        return token(tASSGN, 1);
      case '!':
        if (read(1) == '=') return token(tNEQ, 2);
        if (read(1) == '~') return token(tNMATCH, 2);
        return token(tEXCLAMATION, 1);
      case '>':
        if (read(1) == '=') return token(tGEQ, 2);
        if (read(1) == '>') return token(read(2) == '=' ? tRSHFT_OP_ASGN : tRSHFT, read(2) == '=' ? 3 : 2);
        return token(tGT, 1);
      case '*':
        if (read(1) == '*') {
          if (read(2) == '=') return token(tPOW_OP_ASGN, 3);
          return token(isUnaryPosition(2) ? tDOUBLE_STAR : tPOW, 2);
        }
        if (read(1) == '=') return token(tMULT_OP_ASGN, 2);
        return token(isUnaryPosition(1) && myLastToken != kDEF ? tSTAR : tMULT, 1);
      case '&':
        if (read(1) == '&') return token(read(2) == '=' ? tAND_OP_ASGN : tAND, read(2) == '=' ? 3 : 2);
        if (read(1) == '=') return token(tBIT_AND_OP_ASGN, 2);
        return token(isUnaryPosition(1) && myLastToken != kDEF ? tAMPER : tBIT_AND, 1);
      case '|':
        if (read(1) == '|' && !(myLastToken == tLBRACE || myLastToken == kDO)) {
          return token(read(2) == '=' ? tOR_OP_ASGN : tOR, read(2) == '=' ? 3 : 2);
        }
        if (read(1) == '=') return token(tBIT_OR_OP_ASGN, 2);
        return token(tPIPE, 1);
      case '^':
        return read(1) == '=' ? token(tXOR_OP_ASGN, 2) : token(tXOR, 1);
      case '~':
        return token(tTILDE, read(1) == '@' && myLastToken == kDEF ? 2 : 1);
      case '+':
      case '-':
        return lexPlusMinus(c);
      default:
        return token(tBAD_CHARACTER, 1);
    }
  }

  /** A line break before ".foo" on the next line does not end the statement */
  private boolean continuesOnNextLine() {
    int i = 1;
    while (isSpace(read(i)) || read(i) == '\n') i++;
    return read(i) == '.' && read(i + 1) != '.';
  }

  /** From a line "=begin" to the end of a line "=end", or to the end of the text */
  private IElementType lexBlockComment() {
    int lineStart = lineLength(0) + 1;
    while (canRead(lineStart)) {
      final int lineEnd = lineStart + lineLength(lineStart);
      if (readString(lineStart, 4).equals("=end")) {
        return token(tBLOCK_COMMENT, lineEnd);
      }
      lineStart = lineEnd + 1;
    }
    return token(tBLOCK_COMMENT, lengthToEnd());
  }

  private int lengthToEnd() {
    int i = 0;
    while (canRead(i)) i++;
    return i;
  }

  private IElementType lexPlusMinus(char c) {
    if (read(1) == '=') return token(c == '+' ? tPLUS_OP_ASGN : tMINUS_OP_ASGN, 2);
    if (c == '-' && read(1) == '>') return token(tLAMBDA, 2);
    if (isNamePosition() && read(1) == '@') return token(c == '+' ? tUPLUS : tUMINUS, 2);
    if (myLastToken != kDEF && isUnaryPosition(1)) return token(c == '+' ? tUPLUS : tUMINUS, 1);
    return token(c == '+' ? tPLUS : tMINUS, 1);
  }

  private IElementType lexWord() {
    int i = 1;
    while (isIdentifierPart(read(i))) i++;
    final boolean constant = Character.isUpperCase(read(0));
    if ((read(i) == '?' || read(i) == '!') && read(i + 1) != '=' ) {
      final String word = readString(0, i + 1);
      if ("defined?".equals(word) && myLastToken != tDOT) return token(kDEFINED, i + 1);
      return token(tFID, i + 1);
    }
    if ((read(i) == '?' || read(i) == '!') && read(i + 1) == '=' && read(i + 2) == '=') {
      return token(tFID, i + 1);
    }
    final String word = readString(0, i);
    final IElementType keyword = KEYWORDS.get(word);
    final boolean label = read(i) == ':' && read(i + 1) != ':' && !myLanguageLevel.isLessThan(LanguageLevel.RUBY19);
    if (keyword != null && !isMethodNamePosition(i) && !label) {
      if (!isExpressionBeginning() || MID_KEYWORDS.contains(myLastToken)) {
        if (keyword == kIF) return token(kIF_MOD, i);
        if (keyword == kUNLESS) return token(kUNLESS_MOD, i);
        if (keyword == kWHILE) return token(kWHILE_MOD, i);
        if (keyword == kUNTIL) return token(kUNTIL_MOD, i);
        if (keyword == kRESCUE) return token(kRESCUE_MOD, i);
      }
      if (keyword == kDO && myConditionDepth == myBracketDepth) {
        return token(kDO_COND, i);
      }
      return token(keyword, i);
    }
    return token(constant ? tCONSTANT : tIDENTIFIER, i);
  }

  /** After "." or "::" any word is a method name, after "def" too unless it is "self." or "Const." */
  private boolean isMethodNamePosition(int wordLength) {
    if (myLastToken == kDEF) {
      return read(wordLength) != '.';
    }
    return METHOD_NAME_STARTS.contains(myLastToken) || isNamePosition();
  }

  private IElementType lexVariable() {
    final char c = read(0);
    if (c == '@') {
      final boolean classVar = read(1) == '@';
      int i = classVar ? 2 : 1;
      if (!isIdentifierStart(read(i))) return token(tBAD_CHARACTER, i);
      while (isIdentifierPart(read(i))) i++;
      return token(classVar ? tCVAR : tIVAR, i);
    }
    if (c == '$') {
      final char n = read(1);
      if (isIdentifierStart(n)) {
        int i = 2;
        while (isIdentifierPart(read(i))) i++;
        return token(tGVAR, i);
      }
      if (n == '0') {
        return token(tGVAR, 2);
      }
      if (Character.isDigit(n)) {
        int i = 2;
        while (Character.isDigit(read(i))) i++;
        return token(tNTH_REF, i);
      }
      if (n == '&' || n == '`' || n == '\'' || n == '+') {
        return token(tBACK_REF, 2);
      }
      if (n == '-' && isIdentifierPart(read(2))) {
        return token(tGVAR, 3);
      }
      if ("~*$?!@/\\;,.=:<>\"0_".indexOf(n) >= 0 && canRead(1)) {
        return token(tGVAR, 2);
      }
      return token(tBAD_CHARACTER, 1);
    }
    return token(tBAD_CHARACTER, 1);
  }

  private IElementType lexNumber() {
    int i = 0;
    if (read(0) == '0' && "xXbBoOdD".indexOf(read(1)) >= 0 && canRead(1)) {
      i = 2;
      while (Character.isLetterOrDigit(read(i)) || read(i) == '_') i++;
      return token(tINTEGER, i);
    }
    i = digits(0);
    boolean isFloat = false;
    if (read(i) == '.' && Character.isDigit(read(i + 1))) {
      i = digits(i + 1);
      isFloat = true;
    }
    if ((read(i) == 'e' || read(i) == 'E') &&
        (Character.isDigit(read(i + 1)) || ((read(i + 1) == '-' || read(i + 1) == '+') && Character.isDigit(read(i + 2))))) {
      i = digits(read(i + 1) == '-' || read(i + 1) == '+' ? i + 2 : i + 1);
      isFloat = true;
    }
    return token(isFloat ? tFLOAT : tINTEGER, i);
  }

  private int digits(int from) {
    int i = from;
    while (Character.isDigit(read(i)) || (read(i) == '_' && Character.isDigit(read(i + 1)))) i++;
    return i;
  }

  private IElementType lexColon() {
    if (read(1) == ':') {
      final boolean top = isExpressionBeginning() || (mySpaceBefore && !isSpace(read(2)) && myLastToken == tIDENTIFIER);
      return token(top ? tCOLON3 : tCOLON2, 2);
    }
    final char n = read(1);
    if (!myInAlias && !isExpressionBeginning() && !isCommandArgumentStart(1)) {
      // after a value: the colon of a ternary or of a label
      return token(tCOLON, 1);
    }
    if (n == '"') {
      return startLiteral(tSYMBEG, -1, '"', true, 1);
    }
    if (n == '\'') {
      return startLiteral(tSYMBEG, -1, '\'', false, 1);
    }
    if (isIdentifierStart(n) || n == '@' || n == '$' || (isOperatorStart(n) && (isExpressionBeginning() || mySpaceBefore))) {
      if (myLastToken == tIDENTIFIER || myLastToken == tCONSTANT || myLastToken == tSTRING_END || myLastToken == tFID) {
        if (!mySpaceBefore) {
          return token(tCOLON, 1);
        }
      }
      return token(tSYMBEG, 1);
    }
    return token(tCOLON, 1);
  }

  private IElementType lexQuestion() {
    final char n = read(1);
    if ((isExpressionBeginning() || isCommandArgumentStart(1)) && canRead(1) && !isSpace(n) && n != '\n') {
      if (n == '\\' && canRead(2)) return token(tONE_CHARACTER_STRING, 3);
      if (!isIdentifierPart(read(2))) return token(tONE_CHARACTER_STRING, 2);
    }
    return token(tQUESTION, 1);
  }

  private IElementType lexLess() {
    if (read(1) == '<') {
      if (isUnaryPosition(2) && myLastToken != kDEF && myLastToken != kCLASS) {
        final IElementType heredoc = lexHeredocId();
        if (heredoc != null) return heredoc;
      }
      if (read(2) == '=') return token(tLSHFT_OP_ASGN, 3);
      return token(tLSHFT, 2);
    }
    if (read(1) == '=') {
      return read(2) == '>' ? token(tCMP, 3) : token(tLEQ, 2);
    }
    return token(tLT, 1);
  }

  /** <<ID, <<-ID, <<~ID, <<"ID", <<'ID'; the body comes after the end of this line */
  private IElementType lexHeredocId() {
    int i = 2;
    boolean indented = false;
    if (read(i) == '-' || read(i) == '~') {
      indented = true;
      i++;
    }
    final char quote = read(i);
    final String id;
    boolean interpolating = true;
    if (quote == '"' || quote == '\'' || quote == '`') {
      int j = i + 1;
      while (canRead(j) && read(j) != quote && read(j) != '\n') j++;
      if (read(j) != quote) return null;
      id = readString(i + 1, j - i - 1);
      interpolating = quote != '\'';
      i = j + 1;
    }
    else if (isIdentifierStart(quote)) {
      int j = i + 1;
      while (isIdentifierPart(read(j))) j++;
      id = readString(i, j - i);
      i = j;
    }
    else {
      return null;
    }
    myPendingHeredocs.add(new Literal(HEREDOC, '\0', '\0', interpolating, id, indented));
    return token(tHEREDOC_ID, i);
  }

  private IElementType lexPercent() {
    final char kind = read(1);
    if (kind == '=' && (!isExpressionBeginning() || isSpace(read(2)))) {
      return token(tPERC_OP_ASGN, 2);
    }
    if (isNamePosition()) {
      return token(tPERC, 1);
    }
    if (!isExpressionBeginning() && !isCommandArgumentStart(1)) {
      return read(1) == '=' ? token(tPERC_OP_ASGN, 2) : token(tPERC, 1);
    }
    if (!Character.isLetterOrDigit(kind) && !isSpace(kind) && kind != '=' && canRead(1)) {
      return startLiteral(tDOUBLE_QUOTED_STRING_BEG, STRING, kind, true, 2);
    }
    final char open = read(2);
    if (!canRead(2) || Character.isLetterOrDigit(open) || isSpace(open)) {
      return token(tPERC, 1);
    }
    switch (kind) {
      case 'Q': return startLiteral(tDOUBLE_QUOTED_STRING_BEG, STRING, open, true, 3);
      case 'q': return startLiteral(tSINGLE_QUOTED_STRING_BEG, STRING, open, false, 3);
      case 'W': return startLiteral(tQWORDS_BEG, WORDS, open, true, 3);
      case 'w': return startLiteral(tWORDS_BEG, WORDS, open, false, 3);
      case 'I': return startLiteral(tQSYMBOLS_BEG, SYMBOLS, open, true, 3);
      case 'i': return startLiteral(tSYMBOLS_BEG, SYMBOLS, open, false, 3);
      case 'r': return startLiteral(tREGEXP_BEG, REGEXP, open, true, 3);
      case 'x': return startLiteral(tXSTRING_BEG, STRING, open, true, 3);
      default: return token(tPERC, 1);
    }
  }

  /**
   * Opens a literal; with kind -1 (the quote after ":") the quote itself begins a string on the
   * next token.
   */
  private IElementType startLiteral(IElementType type, int kind, char open, boolean interpolating, int length) {
    if (kind == -1) {
      return token(type, length);
    }
    myLiterals.push(new Literal(kind, open, closing(open), interpolating, null, false));
    return token(type, length);
  }

  private static char closing(char open) {
    switch (open) {
      case '(': return ')';
      case '[': return ']';
      case '{': return '}';
      case '<': return '>';
      default: return open;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // literals
  // ---------------------------------------------------------------------------------------------

  private IElementType lexLiteral(Literal literal) {
    final char c = read(0);
    if (c == literal.close && literal.depth == 0) {
      myLiterals.pop();
      switch (literal.kind) {
        case REGEXP:
          int i = 1;
          while ("imxounse".indexOf(read(i)) >= 0 && canRead(i)) i++;
          return token(tREGEXP_END, i);
        case WORDS:
          return token(tWORDS_END, 1);
        case SYMBOLS:
          return token(tSYMBOLS_END, 1);
        default:
          return token(tSTRING_END, 1);
      }
    }
    final boolean list = literal.kind == WORDS || literal.kind == SYMBOLS;
    if (list && (isSpace(c) || c == '\n')) {
      int i = 1;
      while (isSpace(read(i)) || read(i) == '\n') i++;
      return token(tWHITE_SPACE, i);
    }
    final IElementType substitution = lexSubstitutionStart(literal);
    if (substitution != null) {
      return substitution;
    }
    final IElementType content = literal.kind == REGEXP ? tREGEXP_CONTENT : tSTRING_CONTENT;
    int i = 0;
    while (canRead(i)) {
      final char ch = read(i);
      if (ch == '\\') {
        i += canRead(i + 1) ? 2 : 1;
        continue;
      }
      if (ch == literal.close && literal.depth == 0) break;
      if (list && (isSpace(ch) || ch == '\n')) break;
      if (literal.interpolating && ch == '#' && isSubstitutionStart(i + 1)) break;
      if (literal.open != literal.close) {
        if (ch == literal.open) literal.depth++;
        else if (ch == literal.close) literal.depth--;
      }
      i++;
    }
    return token(content, i);
  }

  private boolean isSubstitutionStart(int offset) {
    final char n = read(offset);
    return n == '{' || (n == '@' && (isIdentifierStart(read(offset + 1)) || read(offset + 1) == '@')) ||
           (n == '$' && (isIdentifierStart(read(offset + 1)) || Character.isDigit(read(offset + 1))));
  }

  private IElementType lexSubstitutionStart(Literal literal) {
    if (!literal.interpolating || read(0) != '#' || !isSubstitutionStart(1)) {
      return null;
    }
    if (read(1) == '{') {
      myLiterals.push(new Literal(CODE, '{', '}', false, null, false));
      return token(tSTRING_DBEG, 2);
    }
    myDVarNext = true;
    return token(tSTRING_DVAR, 1);
  }

  private IElementType lexHeredoc(Literal heredoc) {
    if (atLineStart() || myLastToken == tEOL && mySpaceBefore) {
      final IElementType end = lexHeredocEnd(heredoc);
      if (end != null) {
        return end;
      }
    }
    if (read(0) == '\n' && isHeredocEndLine(heredoc, 1)) {
      return token(tEOL, 1);
    }
    final IElementType substitution = lexSubstitutionStart(heredoc);
    if (substitution != null) {
      return substitution;
    }
    int i = 0;
    while (canRead(i)) {
      final char ch = read(i);
      if (ch == '\\' && heredoc.interpolating) {
        i += canRead(i + 1) ? 2 : 1;
        continue;
      }
      if (heredoc.interpolating && ch == '#' && isSubstitutionStart(i + 1)) break;
      if (ch == '\n' && isHeredocEndLine(heredoc, i + 1)) break;
      i++;
    }
    if (i == 0) {
      // the body runs to the end of the text without its end marker
      myLiterals.pop();
      return lexTokenInMode();
    }
    return token(tHEREDOC_CONTENT, i);
  }

  /** At a line start: the end marker line (indentation first, as whitespace, for <<- and <<~) */
  private IElementType lexHeredocEnd(Literal heredoc) {
    int i = 0;
    if (heredoc.indentedEnd && !mySpaceBefore) {
      while (isSpace(read(i))) i++;
    }
    final int idLength = heredoc.heredocId.length();
    if (!isHeredocEndLine(heredoc, 0)) {
      return null;
    }
    if (i > 0) {
      return token(tWHITE_SPACE, i);
    }
    myLiterals.pop();
    return token(heredoc.indentedEnd ? tHEREDOC_INDENTED_END : tHEREDOC_END, idLength);
  }

  private boolean isHeredocEndLine(Literal heredoc, int lineStart) {
    int i = lineStart;
    if (heredoc.indentedEnd) {
      while (isSpace(read(i))) i++;
    }
    final String id = heredoc.heredocId;
    if (!readString(i, id.length()).equals(id)) {
      return false;
    }
    final char after = read(i + id.length());
    return after == '\n' || after == '\r' || !canRead(i + id.length());
  }

  // ---------------------------------------------------------------------------------------------
  // characters
  // ---------------------------------------------------------------------------------------------

  private int lineLength(int from) {
    int i = from;
    while (canRead(i) && read(i) != '\n') i++;
    return i - from;
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t' || c == '\f' || c == '\r' || c == '\u000b';
  }

  private static boolean isIdentifierStart(char c) {
    return c == '_' || (c != '\uffff' && Character.isLetter(c)) || (c > 127 && c != '\uffff');
  }

  private static boolean isIdentifierPart(char c) {
    return isIdentifierStart(c) || Character.isDigit(c);
  }

  private static boolean isOperatorStart(char c) {
    return "+-*/%<>=!~^&|[".indexOf(c) >= 0;
  }

  @NotNull
  public LanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }
}
