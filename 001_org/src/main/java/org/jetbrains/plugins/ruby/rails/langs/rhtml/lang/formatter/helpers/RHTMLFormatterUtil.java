package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;

/**
 * Helpers of the RHTML (ERb) formatter: which nodes make blocks, and how deep in Ruby blocks a piece of the file is.
 */
public class RHTMLFormatterUtil {
  /**
   * Ruby words that continue the block they are in ("<% else %>"), so their tag stands at the block's own level.
   */
  private static final List<String> MIDDLE_KEYWORDS = Arrays.asList("else", "elsif", "when", "in", "rescue", "ensure");

  private RHTMLFormatterUtil() {
  }

  /**
   * The outermost element of the RHTML tree that starts at the offset; with skipWhiteSpace, white space there is
   * passed over to the element after it.
   */
  @Nullable
  public static PsiElement findRHTMLElementByStartOffset(@NotNull final FileViewProvider viewProvider, int offset,
                                                         final boolean skipWhiteSpace) {
    final PsiFile file = viewProvider.getPsi(ERbLanguage.RHTML);
    if (file == null) {
      return null;
    }
    PsiElement element = file.findElementAt(offset);
    while (skipWhiteSpace && element != null && element.getNode().getElementType() == TokenType.WHITE_SPACE) {
      offset = element.getTextRange().getEndOffset();
      element = file.findElementAt(offset);
    }
    if (element == null) {
      return null;
    }
    while (element.getParent() != null && element.getParent() != file && element.getParent().getTextRange().getStartOffset() == offset) {
      element = element.getParent();
    }
    return element;
  }

  /**
   * Whether the node makes a formatting block: white space and empty nodes don't.
   */
  public static boolean canBeCorrectBlock(@NotNull final ASTNode node) {
    return node.getElementType() != TokenType.WHITE_SPACE && node.getText().trim().length() > 0;
  }

  /**
   * How many Ruby blocks (if, each do, ...) of the file hold the range between their opening and their end: the
   * indent level of a line starting with it. A tag starting with a word like "else" stands at the level of its
   * block.
   */
  public static int getRubyBlockDepth(@NotNull final FileViewProvider viewProvider, @NotNull final TextRange range) {
    final PsiFile rubyFile = viewProvider.getPsi(RubyLanguage.INSTANCE);
    if (rubyFile == null) {
      return 0;
    }
    int depth = 0;
    for (PsiElement element = rubyFile.findElementAt(range.getStartOffset()); element != null && element != rubyFile;
         element = element.getParent()) {
      if (element instanceof RBlockStatement) {
        final TextRange blockRange = element.getTextRange();
        if (blockRange.getStartOffset() < range.getStartOffset() && blockRange.getEndOffset() > range.getEndOffset()) {
          depth++;
        }
      }
    }
    return depth > 0 && startsWithMiddleKeyword(viewProvider, range) ? depth - 1 : depth;
  }

  private static boolean startsWithMiddleKeyword(@NotNull final FileViewProvider viewProvider, @NotNull final TextRange range) {
    final PsiElement element = viewProvider.findElementAt(range.getStartOffset(), ERbLanguage.RHTML);
    final PsiElement tag = element != null ? element.getParent() : null;
    if (tag == null || tag.getNode() == null) {
      return false;
    }
    final ASTNode code = tag.getNode().findChildByType(ERbTokenTypes.RUBY_CODE_IN_ERB);
    if (code == null) {
      return false;
    }
    final String[] words = code.getText().trim().split("\\W", 2);
    return MIDDLE_KEYWORDS.contains(words[0]);
  }
}
