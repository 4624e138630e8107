package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyAbstractMethodInsertHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyMethodInsertHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;

/**
 * Completion items of symbols: a method's item shows its parameters and owner and may write
 * parentheses after its name; other symbols are offered by name.
 */
public class SymbolLookupUtil {
  private SymbolLookupUtil() {
  }

  /**
   * The completion item of a symbol under the given name.
   *
   * @param typeSourceSymbol   the class or module the symbol is offered as a member of, null for none
   * @param type               the type the symbol is offered as a member of, null for none
   * @param nameOnly           whether only the name is to be written (in a string or symbol naming
   *                           the method, say), with no parentheses or handler
   * @param bold               whether the item is shown bold
   * @param overloadWithParens whether a method's item writes parentheses after the name
   * @return null for a symbol without a name
   */
  @Nullable
  public static LookupElement createLookupItemBySymbol(@NotNull final Symbol symbol, @Nullable final Symbol typeSourceSymbol,
                                                       @Nullable final RType type, @Nullable final String name,
                                                       final boolean nameOnly, final boolean bold, final boolean overloadWithParens) {
    if (name == null || name.length() == 0) return null;
    final Symbol parent = symbol.getParentSymbol();
    final Symbol owner = parent != null && parent.getType() != Type.FILE ? parent : typeSourceSymbol;
    final String ownerName = owner != null ? SymbolUtil.getSymbolFullQualifiedName(owner) : null;
    final RubyCompletionGrouping memberGroup = bold || type == null ? null : type.getGroupForMember(symbol);
    final RubyCompletionGrouping grouping = bold ? RubyCompletionGrouping.BOLDED
                                                 : memberGroup != null ? memberGroup : RubyCompletionGrouping.GENERAL;
    final PsiElement element = symbol.getPsiElement();
    final Icon icon = symbol.getExplicitIcon() != null ? symbol.getExplicitIcon() : element != null ? element.getIcon(0) : null;
    if (Types.METHODS_LIKE.contains(symbol.getType()) && !nameOnly) {
      final Symbol method = symbol.getType() == Type.ALIAS ? SymbolUtil.getMethodSymbolByAlias(symbol) : symbol;
      final PsiElement declaration = method != null ? method.getPsiElement() : element;
      return createLookupItemForMethod(name, declaration, bold, ownerName, grouping, icon, symbol, overloadWithParens, null);
    }
    return PrioritizedLookupElement.withGrouping(new RubyLookupElement(name, null, ownerName, bold, icon, null), grouping.getValue());
  }

  /**
   * The completion item of a method: its name, its parameters after it and its owner at the right.
   *
   * @param element            the method's declaration, null for a method declared nowhere
   * @param overloadWithParens whether parentheses are written after the name, the caret between
   *                           them when the method takes parameters
   * @param creator            makes the handler writing what follows the name; it takes precedence
   *                           over the parentheses
   */
  @NotNull
  public static LookupElement createLookupItemForMethod(@NotNull final String name, @Nullable final PsiElement element,
                                                        final boolean bold, @Nullable final String parentName,
                                                        @NotNull final RubyCompletionGrouping grouping, @Nullable final Icon icon,
                                                        @NotNull final Symbol symbol, final boolean overloadWithParens,
                                                        @Nullable final MethodInsertHandlerCreator creator) {
    final List<ArgumentInfo> arguments = element instanceof RMethod ? ((RMethod)element).getArgumentInfos() : null;
    final String tailText = arguments != null ? "(" + RCommandArgumentListImpl.getPresentableName(arguments) + ")" : null;
    final RPsiElement declaration = element instanceof RPsiElement ? (RPsiElement)element : null;
    RubyMethodInsertHandler handler = creator != null ? creator.createInsertHandler(declaration) : null;
    if (handler == null && overloadWithParens) {
      handler = new ParenthesesInsertHandler(declaration, arguments != null && !arguments.isEmpty());
    }
    return PrioritizedLookupElement.withGrouping(new RubyLookupElement(name, tailText, parentName, bold, icon, handler),
                                                 grouping.getValue());
  }

  /**
   * Writes the lines after the inserted name (at the context's tail offset) and puts the caret in
   * them.
   *
   * @param column the caret's column: counted from the tail offset on the first line, from the
   *               line start on the others
   * @param line   the caret's line among the lines written, 0 for the first
   */
  public static void insertAndMoveCaret(@NotNull final String[] lines, final int column, final int line,
                                        @NotNull final InsertionContext context) {
    final Editor editor = context.getEditor();
    final Document document = editor.getDocument();
    final int tailOffset = context.getTailOffset();
    final StringBuilder text = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      if (i > 0) text.append('\n');
      text.append(lines[i]);
    }
    document.insertString(tailOffset, text);
    final int caretOffset = line == 0 ? tailOffset + column
                                      : document.getLineStartOffset(document.getLineNumber(tailOffset) + line) + column;
    editor.getCaretModel().moveToOffset(caretOffset);
  }

  /**
   * Writes () after a method's name; the caret goes between them when the method takes parameters,
   * after them when it takes none.
   */
  private static class ParenthesesInsertHandler extends RubyAbstractMethodInsertHandler {
    private final boolean myHasParameters;

    ParenthesesInsertHandler(@Nullable final RPsiElement declaration, final boolean hasParameters) {
      super(declaration);
      myHasParameters = hasParameters;
    }

    @Override
    public void handleInsertMethodSignature(final InsertionContext context, @Nullable final RPsiElement declaration,
                                            final String methodName) {
      insertAndMoveCaret(new String[]{"()"}, myHasParameters ? 1 : 2, 0, context);
    }
  }
}
