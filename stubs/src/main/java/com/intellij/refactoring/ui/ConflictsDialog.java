// Stand-in of the host platform: lists what a refactoring would break and asks whether to go on anyway; without a
// display the conflicts are logged and the answer is no.
package com.intellij.refactoring.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Copies the conflict texts into a list shown above a question. Without a display, show() logs
 * them as one warning and closes with the cancel code. The middle button sets isShowConflicts
 * before it cancels.
 */
public class ConflictsDialog extends DialogWrapper {
    private final List<String> myConflicts;
    private boolean myShowConflicts;

    public ConflictsDialog(Project project, Collection<String> conflictDescriptions) {
        super(project, true);
        myConflicts = new ArrayList<>(conflictDescriptions);
        setTitle("Problems Detected");
        init();
    }

    public ConflictsDialog(Project project, MultiMap<PsiElement, String> conflicts) {
        this(project, conflicts.values());
    }

    @Override
    protected JComponent createCenterPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(new JList<>(myConflicts.toArray(new String[0]))), BorderLayout.CENTER);
        panel.add(new JLabel("Do you wish to ignore them and continue?"), BorderLayout.SOUTH);
        return panel;
    }

    @Override
    public void show() {
        if (GraphicsEnvironment.isHeadless()) {
            Logger.getInstance(ConflictsDialog.class).warn(getTitle() + ": " + String.join("; ", myConflicts));
            close(CANCEL_EXIT_CODE);
            return;
        }
        super.show();
    }

    @Override
    protected Action[] createActions() {
        return new Action[]{getOKAction(), new DialogWrapperAction("Show Conflicts") {
            @Override
            protected void doAction(ActionEvent e) {
                myShowConflicts = true;
                close(CANCEL_EXIT_CODE);
            }
        }, getCancelAction()};
    }

    /** True if the user chose to look at the conflicts instead of going on. */
    public boolean isShowConflicts() {
        return myShowConflicts;
    }
}
