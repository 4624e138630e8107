// Stand-in of the host platform: a console in a Swing text area; an attached process's output is printed.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Keeps the printed text in a buffer and, once getComponent is called, in a read-only text area as
 * well. Unlike the platform's console, it ignores the content type and colours nothing. Its
 * filters mark no text as it is printed; their links come only from getHyperlinks.
 */
public class ConsoleViewImpl implements ConsoleView {
    private final Project myProject;
    private final StringBuffer myText = new StringBuffer();
    private JTextArea myTextArea;

    public ConsoleViewImpl(Project project, boolean viewer) {
        myProject = project;
    }

    public Project getProject() {
        return myProject;
    }

    @Override
    public void print(String text, ConsoleViewContentType contentType) {
        myText.append(text);
        if (myTextArea != null) myTextArea.append(text);
    }

    @Override
    public void clear() {
        myText.setLength(0);
        if (myTextArea != null) myTextArea.setText("");
    }

    /** All text printed so far. */
    public String getText() {
        return myText.toString();
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessAdapter() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                        : outputType == ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                        : ConsoleViewContentType.NORMAL_OUTPUT);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        if (myTextArea == null) {
            myTextArea = new JTextArea(myText.toString());
            myTextArea.setEditable(false);
        }
        // Each call wraps the area in a new scroll pane, whereas the platform's console returns
        // itself as its one component.
        return new JScrollPane(myTextArea);
    }

    @Override
    public void dispose() {
    }

    private final java.util.List<com.intellij.execution.filters.Filter> myFilters = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public void addMessageFilter(com.intellij.execution.filters.Filter filter) {
        myFilters.add(filter);
    }

    /** The hyperlinks the filters make of the lines printed so far (each line's first by the first filter that makes one). */
    public java.util.List<com.intellij.execution.filters.Filter.Result> getHyperlinks() {
        java.util.List<com.intellij.execution.filters.Filter.Result> result = new java.util.ArrayList<>();
        String text = getText();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            end = end < 0 ? text.length() : end + 1;
            String line = text.substring(start, end);
            for (com.intellij.execution.filters.Filter filter : myFilters) {
                com.intellij.execution.filters.Filter.Result link = filter.applyFilter(line, end);
                if (link != null) {
                    result.add(link);
                    break;
                }
            }
            start = end;
        }
        return result;
    }
}
