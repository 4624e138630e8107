/*
 * Drives RubyParser directly on a PsiBuilder and compares a one-line dump of the resulting tree
 * with expected strings. nodes prints each node's element type followed by its composite children
 * in parentheses, and parse wires the Ruby lexer, the whitespace and comment token sets and the
 * default language level into the builder. A launcher is still started around each test because
 * the parser needs registered services.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyParserTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Set up fresh before each test and released after it, in the order project then application.
   */
  private Launcher launcher;

  // the parser asks the registered template languages for their end tokens
  @Before
  public void start() throws Exception {
    launcher = Launcher.start(folder.getRoot());
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /**
   * Only CompositeElement children are printed, so leaf tokens are skipped; a node with no
   * composite children prints just its type, e.g. "IDENTIFIER", while "a + b" prints as
   * "MATH_BINARY_EXPRESSION(IDENTIFIER IDENTIFIER)".
   */
  private static String nodes(ASTNode node) {
    final StringBuilder children = new StringBuilder();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof CompositeElement) {
        children.append(children.length() > 0 ? " " : "").append(nodes(child));
      }
    }
    return node.getElementType() + (children.length() > 0 ? "(" + children + ")" : "");
  }

  /**
   * A new file element type wraps each parse, and whitespace and comments are passed as the
   * builder's skipped token sets, so they never show up as nodes in the dump.
   */
  private static ASTNode parse(String text) {
    return new RubyParser(LanguageLevel.DEFAULT).parse(
      new IFileElementType(RubyLanguage.INSTANCE),
      new PsiBuilderImpl(new RubyLexer(), TokenBNF.tWHITESPACES, TokenBNF.tCOMMENTS, text));
  }

  @Test
  public void contextDependentForms() {
    // Each line has a form whose meaning depends on context: "do" in a while condition, "|" used
    // as block-parameter delimiters and then as an operator, setter names in alias and in symbols,
    // a line ending with "+", yield after return, and two heredocs started on one line.
    final String dump = nodes(parse(
      "while x do y end\n" +
      "foo a do |b = nil| b | 1 end\n" +
      "alias name= other=\n" +
      "remove_method :x= if y\n" +
      "z = a +\n  b\n" +
      "return yield if c\n" +
      "puts <<A, <<B\na\nA\nb\nB\n"));
    // In the expected dump, "b | 1" is a BIT_EXPRESSION inside the block, and the two heredoc
    // bodies come after the call as sibling HEREDOC_VALUE nodes.
    assertEquals("FILE(COMPOUND_STATEMENT(" +
                 "WHILE_STATEMENT(CONDITION(IDENTIFIER) COMPOUND_STATEMENT(IDENTIFIER)) " +
                 "DO_BLOCK_CALL(CALL(IDENTIFIER LIST_OF_EXPRESSIONS(IDENTIFIER)) DO_CODE_BLOCK(BLOCK_VARIABLES(" +
                 "PREDEFINED_ARGUMENT(IDENTIFIER PSEUDO_CONSTANT)) COMPOUND_STATEMENT(BIT_EXPRESSION(IDENTIFIER INTEGER)))) " +
                 "ALIAS_STATEMENT(IDENTIFIER IDENTIFIER) " +
                 "IF_MOD_STATEMENT(CALL(IDENTIFIER LIST_OF_EXPRESSIONS(SYMBOL(IDENTIFIER))) CONDITION(IDENTIFIER)) " +
                 "ASSIGNMENT_EXPRESSION(IDENTIFIER MATH_BINARY_EXPRESSION(IDENTIFIER IDENTIFIER)) " +
                 "IF_MOD_STATEMENT(RETURN_STATEMENT(LIST_OF_EXPRESSIONS(YIELD_STATEMENT)) CONDITION(IDENTIFIER)) " +
                 "CALL(IDENTIFIER LIST_OF_EXPRESSIONS(HEREDOC_ID HEREDOC_ID)) HEREDOC_VALUE HEREDOC_VALUE))",
                 dump);
  }

  @Test
  public void classMethodBlockSubstitutionHeredoc() {
    final String text = "class Foo < Bar\n" +
                        "  def greet(name, *rest)\n" +
                        "    items.each do |x|\n" +
                        "      puts \"Hi #{x}\" if x\n" +
                        "    end\n" +
                        "    s = <<EOS\n" +
                        "text #{name}\n" +
                        "EOS\n" +
                        "  end\n" +
                        "end\n";
    final ASTNode root = new RubyParser(LanguageLevel.DEFAULT).parse(
      new IFileElementType(RubyLanguage.INSTANCE),
      new PsiBuilderImpl(new RubyLexer(), TokenBNF.tWHITESPACES, TokenBNF.tCOMMENTS, text));
    // The root text must equal the input exactly before the tree shape is checked.
    assertEquals(text, root.getText());
    // The substitution inside the heredoc body is parsed into its own EXPR_SUBTITUTION with a
    // statement, just like the one in the double-quoted string.
    assertEquals("FILE(COMPOUND_STATEMENT(CLASS(NAME(CONSTANT) SUPER_CLASS(CONSTANT) BODY_STATEMENT(COMPOUND_STATEMENT(" +
                 "METHOD(NAME(IDENTIFIER) FUNCTION_ARGUMENT_LIST(ARGUMENT(IDENTIFIER) ARRAY_ARGUMENT(IDENTIFIER)) " +
                 "BODY_STATEMENT(COMPOUND_STATEMENT(" +
                 "DO_BLOCK_CALL(DOT_REFERENCE(IDENTIFIER IDENTIFIER) DO_CODE_BLOCK(BLOCK_VARIABLES(IDENTIFIER) COMPOUND_STATEMENT(" +
                 "IF_MOD_STATEMENT(CALL(IDENTIFIER LIST_OF_EXPRESSIONS(STRING(EXPR_SUBTITUTION(COMPOUND_STATEMENT(IDENTIFIER))))) " +
                 "CONDITION(IDENTIFIER))))) " +
                 "ASSIGNMENT_EXPRESSION(IDENTIFIER HEREDOC_ID) " +
                 "HEREDOC_VALUE(EXPR_SUBTITUTION(COMPOUND_STATEMENT(IDENTIFIER)))))))))))",
                 nodes(root));
  }
}
