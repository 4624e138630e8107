/*
 * Checks the tree that the Ruby 1.9 regexp language builds for a pattern using Ruby-specific
 * syntax. It uses the same composite-only tree dump as the Ruby parser test.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Ruby19RegexpParserDefinitionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Prints each composite node's type with its composite children in parentheses; leaf children
   * are left out.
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

  @Test
  public void rubyDialectParsesHexClassesOpenQuantifiersAndPosixClasses() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // In the pattern, "\h" is a hex-digit class, "{,2}" is a quantifier with no lower bound, and
      // "[[:alpha:]x-z]" mixes a POSIX bracket expression with a range.
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject())
        .createFileFromText("a.regexp", Ruby19RegexpLanguage.INSTANCE, "a(b|c)+\\h{,2}[[:alpha:]x-z]");
      // "\h{,2}" becomes a CLOSURE over a SIMPLE_CLASS, and the bracket expression becomes a CLASS
      // holding the POSIX part and a CHAR_RANGE.
      assertEquals("RUBY19_REGEXP_FILE(PATTERN(BRANCH(CHAR CLOSURE(GROUP(PATTERN(BRANCH(CHAR) BRANCH(CHAR))) QUANTIFIER) " +
                   "CLOSURE(SIMPLE_CLASS QUANTIFIER) CLASS(POSIX_BRACKET_EXPRESSION CHAR_RANGE(CHAR CHAR)))))",
                   nodes(file.getNode()));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
