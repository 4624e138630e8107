// Stand-in of the host platform: lexes the whole text, skips whitespace and comments for the parser,
// records the parser's markers and builds the tree from them.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl implements PsiBuilder {
    private final CharSequence myText;
    private final TokenSet myWhitespaces;
    private final TokenSet myComments;
    private final IElementType[] myLexTypes;
    private final int[] myLexStarts;
    private final int myLexemeCount;
    private final List<Object> myProduction = new ArrayList<>();
    private int myCurrentLexeme;
    private boolean myDebugMode;

    public PsiBuilderImpl(Lexer lexer, TokenSet whitespaces, TokenSet comments, CharSequence text) {
        myText = text;
        myWhitespaces = whitespaces;
        myComments = comments;
        final List<IElementType> types = new ArrayList<>();
        final List<Integer> starts = new ArrayList<>();
        lexer.start(text, 0, text.length(), 0);
        while (lexer.getTokenType() != null) {
            types.add(lexer.getTokenType());
            starts.add(lexer.getTokenStart());
            lexer.advance();
        }
        myLexemeCount = types.size();
        myLexTypes = types.toArray(new IElementType[0]);
        myLexStarts = new int[myLexemeCount + 1];
        for (int i = 0; i < myLexemeCount; i++) myLexStarts[i] = starts.get(i);
        myLexStarts[myLexemeCount] = text.length();
        skipWhitespace();
    }

    private boolean whitespaceOrComment(IElementType type) {
        return myWhitespaces.contains(type) || myComments.contains(type);
    }

    private void skipWhitespace() {
        while (myCurrentLexeme < myLexemeCount && whitespaceOrComment(myLexTypes[myCurrentLexeme])) {
            myCurrentLexeme++;
        }
    }

    @Override
    public CharSequence getOriginalText() {
        return myText;
    }

    @Override
    public void advanceLexer() {
        if (myCurrentLexeme < myLexemeCount) {
            myCurrentLexeme++;
            skipWhitespace();
        }
    }

    @Override
    public IElementType getTokenType() {
        return eof() ? null : myLexTypes[myCurrentLexeme];
    }

    @Override
    public String getTokenText() {
        return eof() ? null : myText.subSequence(myLexStarts[myCurrentLexeme], myLexStarts[myCurrentLexeme + 1]).toString();
    }

    @Override
    public int getCurrentOffset() {
        return myLexStarts[myCurrentLexeme];
    }

    @Override
    public boolean eof() {
        return myCurrentLexeme >= myLexemeCount;
    }

    @Override
    public Marker mark() {
        final StartMarker marker = new StartMarker(myCurrentLexeme);
        myProduction.add(marker);
        return marker;
    }

    @Override
    public void error(String messageText) {
        mark().error(messageText);
    }

    @Override
    public IElementType rawLookup(int steps) {
        final int index = myCurrentLexeme + steps;
        return index >= 0 && index < myLexemeCount ? myLexTypes[index] : null;
    }

    @Override
    public int rawTokenTypeStart(int steps) {
        final int index = myCurrentLexeme + steps;
        if (index < 0) return -1;
        return myLexStarts[Math.min(index, myLexemeCount)];
    }

    @Override
    public IElementType lookAhead(int steps) {
        int index = myCurrentLexeme;
        while (index < myLexemeCount) {
            if (!whitespaceOrComment(myLexTypes[index]) && steps-- == 0) return myLexTypes[index];
            index++;
        }
        return null;
    }

    @Override
    public void setDebugMode(boolean dbgMode) {
        // The flag is only stored here and read back by isDebugMode; the platform's builder also
        // runs extra checks on how markers nest when it is set.
        myDebugMode = dbgMode;
    }

    public boolean isDebugMode() {
        return myDebugMode;
    }

    @Override
    public ASTNode getTreeBuilt() {
        if (myProduction.isEmpty() || !(myProduction.get(0) instanceof StartMarker)) {
            throw new IllegalStateException("Parser produced no root marker");
        }
        final StartMarker rootMarker = (StartMarker) myProduction.get(0);
        final CompositeElement root = rootMarker.createNode();
        final Deque<CompositeElement> stack = new ArrayDeque<>();
        final Deque<StartMarker> markers = new ArrayDeque<>();
        stack.push(root);
        markers.push(rootMarker);
        int current = 0;
        for (int i = 1; i < myProduction.size(); i++) {
            final Object item = myProduction.get(i);
            if (item instanceof StartMarker) {
                final StartMarker start = (StartMarker) item;
                if (start.myDone == null) {
                    throw new IllegalStateException("Marker not done: " + start.myType + " at " + start.myLexemeIndex);
                }
                if (stack.isEmpty()) {
                    throw new IllegalStateException("Marker after the root is done: " + start.myType);
                }
                current = flush(stack.peek(), current, start.myLexemeIndex);
                final CompositeElement node = start.createNode();
                stack.peek().addChild(node);
                stack.push(node);
                markers.push(start);
            } else {
                final DoneMarker done = (DoneMarker) item;
                int end = done.myLexemeIndex;
                if (done.myStart != rootMarker) {
                    while (end > done.myStart.myLexemeIndex && end > current && whitespaceOrComment(myLexTypes[end - 1])) {
                        end--;
                    }
                } else {
                    end = myLexemeCount;
                }
                current = flush(stack.peek(), current, end);
                stack.pop();
                markers.pop();
            }
        }
        flush(root, current, myLexemeCount);
        return root;
    }

    private int flush(CompositeElement parent, int from, int to) {
        for (int i = from; i < to; i++) {
            final IElementType type = myLexTypes[i];
            final CharSequence text = myText.subSequence(myLexStarts[i], myLexStarts[i + 1]);
            parent.addChild(myWhitespaces.contains(type) ? new PsiWhiteSpaceImpl(type, text)
                            : myComments.contains(type) ? new PsiCommentImpl(type, text)
                            : new LeafPsiElement(type, text));
        }
        return Math.max(from, to);
    }

    private int indexOf(Object item) {
        for (int i = myProduction.size() - 1; i >= 0; i--) {
            if (myProduction.get(i) == item) return i;
        }
        throw new IllegalStateException("Marker already dropped or rolled back");
    }

    private final class StartMarker implements Marker {
        private final int myLexemeIndex;
        private IElementType myType;
        private DoneMarker myDone;
        private String myErrorMessage;

        private StartMarker(int lexemeIndex) {
            myLexemeIndex = lexemeIndex;
        }

        private CompositeElement createNode() {
            if (myType == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl(myErrorMessage);
            if (myType instanceof ILazyParseableElementType) {
                final ASTNode node = ((ILazyParseableElementType) myType).createNode(null);
                if (node instanceof CompositeElement) return (CompositeElement) node;
            }
            return new CompositeElement(myType);
        }

        @Override
        public Marker precede() {
            final StartMarker marker = new StartMarker(myLexemeIndex);
            myProduction.add(indexOf(this), marker);
            return marker;
        }

        @Override
        public void drop() {
            myProduction.remove(indexOf(this));
            if (myDone != null) myProduction.remove(indexOf(myDone));
        }

        @Override
        public void rollbackTo() {
            final int index = indexOf(this);
            myCurrentLexeme = myLexemeIndex;
            while (myProduction.size() > index) myProduction.remove(myProduction.size() - 1);
        }

        @Override
        public void done(IElementType type) {
            if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
            myType = type;
            myDone = new DoneMarker(this, myCurrentLexeme);
            myProduction.add(myDone);
        }

        @Override
        public void doneBefore(IElementType type, Marker before) {
            if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
            myType = type;
            myDone = new DoneMarker(this, ((StartMarker) before).myLexemeIndex);
            myProduction.add(indexOf(before), myDone);
        }

        @Override
        public void error(String message) {
            myErrorMessage = message;
            done(TokenType.ERROR_ELEMENT);
        }
    }

    private static final class DoneMarker {
        private final StartMarker myStart;
        private final int myLexemeIndex;

        private DoneMarker(StartMarker start, int lexemeIndex) {
            myStart = start;
            myLexemeIndex = lexemeIndex;
        }
    }
}
