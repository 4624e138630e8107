// Stand-in of the host platform: makes the YAML tree from block indentation: documents hold key-value pairs,
// sequence items or scalars; a pair's value is a scalar on its line or a compound value on deeper lines.
package org.jetbrains.yaml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class YAMLParser implements PsiParser {
    private PsiBuilder myBuilder;
    private final List<Integer> myLineStarts = new ArrayList<>();

    @Override
    public ASTNode parse(IElementType root, PsiBuilder builder) {
        myBuilder = builder;
        myLineStarts.clear();
        myLineStarts.add(0);
        final CharSequence text = builder.getOriginalText();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') myLineStarts.add(i + 1);
        }
        final PsiBuilder.Marker rootMarker = builder.mark();
        while (!builder.eof()) {
            final PsiBuilder.Marker document = builder.mark();
            if (builder.getTokenType() == YAMLTokenTypes.DOCUMENT_MARKER) builder.advanceLexer();
            while (!builder.eof() && builder.getTokenType() != YAMLTokenTypes.DOCUMENT_MARKER) {
                if (builder.getTokenType() == YAMLTokenTypes.DOCUMENT_END) {
                    builder.advanceLexer();
                    break;
                }
                parseBlock(column());
            }
            document.done(YAMLElementTypes.DOCUMENT);
        }
        rootMarker.done(root);
        return builder.getTreeBuilt();
    }

    private int line(int offset) {
        int low = 0, high = myLineStarts.size() - 1;
        while (low < high) {
            final int middle = (low + high + 1) / 2;
            if (myLineStarts.get(middle) <= offset) low = middle;
            else high = middle - 1;
        }
        return low;
    }

    private int line() {
        return line(myBuilder.getCurrentOffset());
    }

    private int column() {
        final int offset = myBuilder.getCurrentOffset();
        return offset - myLineStarts.get(line(offset));
    }

    private boolean atContent() {
        return !myBuilder.eof() && myBuilder.getTokenType() != YAMLTokenTypes.DOCUMENT_MARKER
               && myBuilder.getTokenType() != YAMLTokenTypes.DOCUMENT_END;
    }

    /** Parses the elements starting at this column; takes at least one token. */
    private void parseBlock(int indent) {
        if (myBuilder.getTokenType() == YAMLTokenTypes.SCALAR_KEY) {
            while (atContent() && myBuilder.getTokenType() == YAMLTokenTypes.SCALAR_KEY && column() == indent) parseKeyValue(indent);
        }
        else if (myBuilder.getTokenType() == YAMLTokenTypes.SEQUENCE_MARKER) {
            while (atContent() && myBuilder.getTokenType() == YAMLTokenTypes.SEQUENCE_MARKER && column() == indent) parseSequenceItem();
        }
        else {
            final PsiBuilder.Marker scalar = myBuilder.mark();
            skipLine();
            scalar.done(YAMLElementTypes.SCALAR);
        }
    }

    private void skipLine() {
        final int line = line();
        do {
            myBuilder.advanceLexer();
        }
        while (atContent() && line() == line);
    }

    private void parseKeyValue(int indent) {
        final PsiBuilder.Marker pair = myBuilder.mark();
        final int line = line();
        myBuilder.advanceLexer();
        if (myBuilder.getTokenType() == YAMLTokenTypes.COLON) myBuilder.advanceLexer();
        else myBuilder.error("':' expected");
        if (atContent() && line() == line) {
            while (atContent() && line() == line) myBuilder.advanceLexer();
        }
        else if (atContent() && (column() > indent || column() == indent && myBuilder.getTokenType() == YAMLTokenTypes.SEQUENCE_MARKER)) {
            final PsiBuilder.Marker compound = myBuilder.mark();
            parseBlock(column());
            compound.done(YAMLElementTypes.COMPOUND_VALUE);
        }
        pair.done(YAMLElementTypes.KEY_VALUE_PAIR);
    }

    private void parseSequenceItem() {
        final PsiBuilder.Marker item = myBuilder.mark();
        final int indent = column();
        final int line = line();
        myBuilder.advanceLexer();
        if (atContent() && (line() == line || column() > indent)) {
            final PsiBuilder.Marker compound = myBuilder.mark();
            parseBlock(column());
            compound.done(YAMLElementTypes.COMPOUND_VALUE);
        }
        item.done(YAMLElementTypes.SEQUENCE_ITEM);
    }
}
