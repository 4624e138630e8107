// Stand-in of the host platform: the handlers of the editor actions, by action id. Enter ("EditorEnter") breaks
// the line at the caret and indents the new line as the caret's line.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorActionManager {
    private static final EditorActionManager INSTANCE = new EditorActionManager();

    private final Map<String, EditorActionHandler> myHandlers = new ConcurrentHashMap<>();

    private EditorActionManager() {
        // Unlike the platform's Enter, which can indent by language rules, this copies only the
        // line's spaces and tabs before the caret: caret 1 in "  x" inserts "\n ".
        myHandlers.put("EditorEnter", new EditorActionHandler() {
            @Override
            public void execute(Editor editor, DataContext dataContext) {
                final Document document = editor.getDocument();
                final int caret = editor.getCaretModel().getOffset();
                final CharSequence text = document.getCharsSequence();
                int indentEnd = document.getLineStartOffset(document.getLineNumber(caret));
                final int indentStart = indentEnd;
                while (indentEnd < caret && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
                final String inserted = "\n" + text.subSequence(indentStart, indentEnd);
                document.insertString(caret, inserted);
                editor.getCaretModel().moveToOffset(caret + inserted.length());
            }
        });
    }

    public static EditorActionManager getInstance() {
        return INSTANCE;
    }

    public EditorActionHandler getActionHandler(String actionId) {
        return myHandlers.get(actionId);
    }
}
