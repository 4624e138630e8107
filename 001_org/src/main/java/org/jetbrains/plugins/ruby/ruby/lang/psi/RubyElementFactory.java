package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyExpressionCodeFragmentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;

/**
 * Makes Ruby elements from text, to be put into trees: the text is parsed as a file of its own
 * (for the Ruby version of the place it is made for) and the wanted element taken from it.
 */
public class RubyElementFactory {
  @NonNls private static final String DUMMY_FILE_NAME = "dummy.rb";

  private RubyElementFactory() {
  }

  @NotNull
  public static RFile createRubyFile(@NotNull Project project, @NotNull String text) {
    return createRubyFile(project, text, LanguageLevel.DEFAULT);
  }

  @NotNull
  public static RFile createRubyFile(@NotNull Project project, @NotNull String text, @NotNull LanguageLevel languageLevel) {
    final RFile file = (RFile)PsiFileFactory.getInstance(project).createFileFromText(DUMMY_FILE_NAME, RubyLanguage.INSTANCE, text);
    if (languageLevel != LanguageLevel.DEFAULT) {
      file.putUserData(RFileImpl.LANGUAGE_LEVEL, languageLevel);
    }
    return file;
  }

  /**
   * Ruby code typed outside of a file (a debugger's watch, an evaluated expression), read as if it stood
   * at the context element; without one, names resolve in no surrounding scope.
   */
  @NotNull
  public static RubyExpressionCodeFragment createExpressionCodeFragment(@NotNull Project project, @NotNull String text,
                                                                        @Nullable PsiElement context, boolean physical) {
    final RubyExpressionCodeFragment fragment = new RubyExpressionCodeFragmentImpl(project, DUMMY_FILE_NAME, text, physical);
    fragment.setContext(context);
    return fragment;
  }

  /**
   * @return the statements of the text, without line ends and semicolons between them
   */
  @NotNull
  public static List<RPsiElement> getNotEmptyTopLevelElements(@NotNull Project project, @NotNull String text,
                                                              @NotNull LanguageLevel languageLevel) {
    return getStatements(createRubyFile(project, text, languageLevel));
  }

  @NotNull
  public static List<RPsiElement> getNotEmptyTopLevelElements(@NotNull PsiElement context, @NotNull String text) {
    return getNotEmptyTopLevelElements(context.getProject(), text, levelOf(context));
  }

  /**
   * @return the first statement of the text, made for the Ruby version of the context
   */
  @Nullable
  public static RPsiElement createElementFromText(@NotNull PsiElement context, @NotNull String text) {
    return createElementFromText(context.getProject(), text, levelOf(context));
  }

  @Nullable
  public static RPsiElement createElementFromText(@NotNull Project project, @NotNull String text, @NotNull LanguageLevel level) {
    final List<RPsiElement> statements = getNotEmptyTopLevelElements(project, text, level);
    return statements.isEmpty() ? null : statements.get(0);
  }

  /**
   * @return the first statement of the text if it is an expression, else null
   */
  @Nullable
  public static RExpression createExpressionFromText(@NotNull PsiElement context, @NotNull String text) {
    return asExpression(createElementFromText(context, text));
  }

  @Nullable
  public static RExpression createExpressionFromText(@NotNull Project project, @NotNull String text, @NotNull LanguageLevel level) {
    return asExpression(createElementFromText(project, text, level));
  }

  /**
   * @return the method name element made from the text, as "def text" has it, or null when the text gives none
   */
  @Nullable
  public static RFName createFNameFromText(@NotNull PsiElement context, @NotNull String text) {
    return PsiTreeUtil.findChildOfType(createElementFromText(context, "def " + text + "\nend"), RFName.class);
  }

  /**
   * @return the block of a call written with the text as its block ({ |x| ... } or do |x| ... end), or null
   */
  @Nullable
  public static RCodeBlock createCodeBlockFromText(@NotNull Project project, @NotNull String text, @NotNull LanguageLevel level) {
    return PsiTreeUtil.findChildOfType(createElementFromText(project, "foo " + text, level), RCodeBlock.class);
  }

  /**
   * @return the substitution the text (#{...}) makes inside a double-quoted string, or null
   */
  @Nullable
  public static RExpressionSubstitution createExpressionSubstitutionFromText(@NotNull PsiElement context, @NotNull String text) {
    return PsiTreeUtil.findChildOfType(createElementFromText(context, "\"" + text + "\""), RExpressionSubstitution.class);
  }

  /**
   * @return the symbol :name
   */
  @Nullable
  public static RPsiElement createSymbol(@NotNull PsiElement context, @NotNull String name) {
    return createElementFromText(context, ":" + name);
  }

  /**
   * @return a line end token
   */
  @NotNull
  public static PsiElement createNewLine(@NotNull PsiElement context) {
    return createToken(context, "a\nb", RubyTokenTypes.tEOL);
  }

  /**
   * @return a comma token
   */
  @NotNull
  public static PsiElement createComma(@NotNull PsiElement context) {
    return createToken(context, "a, b", RubyTokenTypes.tCOMMA);
  }

  private static PsiElement createToken(PsiElement context, String text, com.intellij.psi.tree.IElementType type) {
    final RFile file = createRubyFile(context.getProject(), text);
    for (int offset = 0; offset < text.length(); offset++) {
      final PsiElement leaf = file.findElementAt(offset);
      if (leaf != null && leaf.getNode().getElementType() == type) {
        return leaf;
      }
    }
    throw new IllegalStateException("No " + type + " in " + text);
  }

  private static RExpression asExpression(RPsiElement element) {
    return element instanceof RExpression ? (RExpression)element : null;
  }

  /**
   * The method that overrides the member: what a registered generator makes of it, else for a method
   * "def name(parameters) super end", which keeps the overridden behaviour
   */
  @Nullable
  public static PsiElement createMethodByElement(@NotNull ClassMember member, @NotNull Project project, @NotNull LanguageLevel level) {
    final PsiElement generated = OverriddenMethodGenerator.generate(member, level);
    if (generated != null) {
      return generated;
    }
    final PsiElement element = member instanceof PsiElementMemberChooserObject ? ((PsiElementMemberChooserObject)member).getPsiElement() : null;
    if (!(element instanceof RMethod)) {
      return null;
    }
    final RMethod method = (RMethod)element;
    final RArgumentList arguments = method.getArgumentList();
    final String parameters = arguments != null ? arguments.getText().trim() : "";
    // the list holds its parentheses, if written with them
    final String list = parameters.isEmpty() || parameters.startsWith("(") ? parameters : "(" + parameters + ")";
    return createElementFromText(project, "def " + method.getName() + list + "\n  super\nend",
                                 level);
  }

  private static LanguageLevel levelOf(PsiElement context) {
    return RubyPsiUtil.getInstance().getLanguageLevel(context);
  }

  private static List<RPsiElement> getStatements(RFile file) {
    final List<RPsiElement> result = new ArrayList<RPsiElement>();
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == RubyElementTypes.COMPOUND_STATEMENT) {
        for (PsiElement statement = child.getFirstChild(); statement != null; statement = statement.getNextSibling()) {
          if (statement instanceof RPsiElement) {
            result.add((RPsiElement)statement);
          }
        }
      }
    }
    return result;
  }
}
