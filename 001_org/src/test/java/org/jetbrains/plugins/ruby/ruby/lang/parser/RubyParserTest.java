package org.jetbrains.plugins.ruby.ruby.lang.parser;

import static org.junit.Assert.assertEquals;

import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.junit.Test;

public class RubyParserTest {
  private static String nodes(ASTNode node) {
    final StringBuilder children = new StringBuilder();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof CompositeElement) {
        children.append(children.length() > 0 ? " " : "").append(nodes(child));
      }
    }
    return node.getElementType() + (children.length() > 0 ? "(" + children + ")" : "");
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
    assertEquals(text, root.getText());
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
