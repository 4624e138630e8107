/*
 * Builds insert handlers that, when a method completion is accepted, insert prepared text lines
 * and place the caret at a stored line and column. The creator holds the lines, the position and a
 * handler class. createInsertHandler builds a new handler for each declaration: it constructs the
 * two nested classes directly and any other subclass by reflection through a (RPsiElement,
 * String[], int, int) constructor. The whitespace variant runs the same insertion, then adds a
 * space and steps the caret back in front of it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.psi.PsiDocumentManager;

import java.lang.reflect.Constructor;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class RubyMethodInsertHandlerCreator implements MethodInsertHandlerCreator {
  public static final Logger LOG = Logger.getInstance(RubyMethodInsertHandlerCreator.class);

  private final String[] lines;
  private final int line;
  private final int column;
  /**
   * getConstructor finds only public constructors, so a subclass other than the two nested ones
   * needs a public constructor with exactly these four parameter types.
   */
  private final Class<? extends MyRubyMethodInsertHandler> handlerClass;

  public RubyMethodInsertHandlerCreator(final String[] lines,
                                        final int line,
                                        final int column,
                                        final Class<? extends MyRubyMethodInsertHandler> handlerClass) {

    this.lines = lines;
    this.line = line;
    this.column = column;
    this.handlerClass = handlerClass;
  }
  
  
  /**
   * Defaults to the plain handler, which inserts the lines without the trailing space.
   */
  public RubyMethodInsertHandlerCreator(final String[] lines,
                                        final int      line,
                                        final int      column) {
    this(lines, line, column, MyRubyMethodInsertHandler.class);
  }
  
  @Nullable
  @Override
  public RubyMethodInsertHandler createInsertHandler(@Nullable final RPsiElement declaration) {
    // The two known classes are matched by identity and constructed directly, which skips
    // reflection.
    if (handlerClass == MyRubyMethodInsertHandler.class) {
      return new MyRubyMethodInsertHandler(declaration, lines, line, column);
    }
    if (handlerClass == MyAdditionalWhiteSpaceInsertHandler.class) {
      return new MyAdditionalWhiteSpaceInsertHandler(declaration, lines, line, column);
    }

    try {
      final Constructor<? extends MyRubyMethodInsertHandler> constructor = 
        handlerClass.getConstructor(RPsiElement.class, String[].class, int.class, int.class);
      
      return constructor.newInstance(declaration, lines, line, column);
    } catch (Exception e) {
      LOG.error("Failed to create insert handler for:" + handlerClass.getName(), e);
      return null;
    }
  }

  /**
   * Ignores the declaration and method name passed at insertion time and inserts the lines stored
   * at construction.
   */
  public static class MyRubyMethodInsertHandler extends RubyAbstractMethodInsertHandler {
    @Nullable
    protected final RPsiElement myDeclaration;
    protected final String[] myLines;
    protected final int myLine;
    protected final int myColumn;

    public MyRubyMethodInsertHandler(@Nullable final RPsiElement declaration, String[] lines, int line, int column) {
      super(declaration);
      myDeclaration = declaration;

      myLines = lines;
      myLine = line;
      myColumn = column;
    }

    @Override
    public void handleInsertMethodSignature(InsertionContext context,
                                            @Nullable final RPsiElement declaration,
                                            final String methodName) {
      // The column is passed before the line here, which is the reverse of the constructor's
      // order.
      SymbolLookupUtil.insertAndMoveCaret(myLines, myColumn, myLine, context);
    }
  }

  public static class MyAdditionalWhiteSpaceInsertHandler extends MyRubyMethodInsertHandler {
    public MyAdditionalWhiteSpaceInsertHandler(@Nullable RPsiElement declaration,
                                               final String[] lines,
                                               final int line,
                                               final int column ) {
      super(declaration, lines, line, column);
    }

    @Override
    public void handleInsertMethodSignature(final InsertionContext context,
                                            @Nullable final RPsiElement declaration,
                                            final String methodName) {
      super.handleInsertMethodSignature(context, declaration, methodName);

      // If the base insertion leaves the caret at offset p, the space goes at p and the caret
      // moves to p + 1. The relative move of -1 then returns the caret to p, so the space ends up
      // just after the caret.
      final Editor editor = context.getEditor();
      EditorModificationUtil.insertStringAtCaret(editor, " ");
      // The document is committed so the PSI matches the text with the new space before the caret
      // moves.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
    }
  }
}
