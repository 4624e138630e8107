// Stand-in of the host platform: a modal dialog built from a center panel and a row of actions, as real Swing.
// init() builds the content; show() opens it in a JDialog (without a display it is left cancelled); the actions
// close it with an exit code.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;

/**
 * Builds the dialog's content from the north, center and button-row panels in init(), opens it in
 * a modal JDialog, and keeps the exit code passed to close().
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;
    public static final int CLOSE_EXIT_CODE = CANCEL_EXIT_CODE;
    public static final int NEXT_USER_EXIT_CODE = 2;

    protected final Action myOKAction = new OkAction();
    protected final Action myCancelAction = new CancelAction();
    private final Project myProject;
    private final JPanel myContent = new JPanel(new BorderLayout());
    private String myTitle = "";
    private int myExitCode = CANCEL_EXIT_CODE;
    private JDialog myDialog;
    private boolean myDisposed;

    protected DialogWrapper(Project project) {
        this(project, true);
    }

    /**
     * canBeParent is ignored in this stub, unlike the platform, where it decides whether the
     * dialog can own other dialogs.
     */
    protected DialogWrapper(Project project, boolean canBeParent) {
        myProject = project;
    }

    protected DialogWrapper(boolean canBeParent) {
        this(null, canBeParent);
    }

    protected void init() {
        myContent.removeAll();
        JComponent north = createNorthPanel();
        if (north != null) myContent.add(north, BorderLayout.NORTH);
        JComponent center = createCenterPanel();
        if (center != null) myContent.add(center, BorderLayout.CENTER);
        JComponent south = createSouthPanel();
        if (south != null) myContent.add(south, BorderLayout.SOUTH);
    }

    protected abstract JComponent createCenterPanel();

    protected JComponent createNorthPanel() {
        return null;
    }

    protected JComponent createSouthPanel() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action action : createActions()) buttons.add(new JButton(action));
        return buttons;
    }

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    /** The dialog's whole content: north, center and the row of buttons. */
    public JComponent getContentPanel() {
        return myContent;
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    public Project getProject() {
        return myProject;
    }

    public Action getOKAction() {
        return myOKAction;
    }

    public Action getCancelAction() {
        return myCancelAction;
    }

    protected void setOKActionEnabled(boolean enabled) {
        myOKAction.setEnabled(enabled);
    }

    public boolean isOKActionEnabled() {
        return myOKAction.isEnabled();
    }

    public void setTitle(String title) {
        myTitle = title;
        if (myDialog != null) myDialog.setTitle(title);
    }

    public String getTitle() {
        return myTitle;
    }

    /** Opens the dialog and waits until it is closed; without a display nobody can answer, so it stays cancelled. */
    public void show() {
        if (GraphicsEnvironment.isHeadless()) {
            Logger.getInstance(DialogWrapper.class).info(myTitle + ": no display to show the dialog");
            return;
        }
        myDialog = new JDialog((Frame) null, myTitle, true);
        myDialog.setContentPane(myContent);
        // The window's close button does nothing in this stub, unlike the platform, where it runs
        // doCancelAction.
        myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        myDialog.pack();
        myDialog.setLocationRelativeTo(null);
        myDialog.setVisible(true);
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public boolean isShowing() {
        return myDialog != null && myDialog.isShowing();
    }

    public int getExitCode() {
        return myExitCode;
    }

    public boolean isOK() {
        return myExitCode == OK_EXIT_CODE;
    }

    public void close(int exitCode) {
        myExitCode = exitCode;
        if (myDialog != null) {
            myDialog.setVisible(false);
            myDialog.dispose();
            myDialog = null;
        }
        dispose();
    }

    protected void doOKAction() {
        if (myOKAction.isEnabled()) close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public boolean isDisposed() {
        return myDisposed;
    }

    protected void dispose() {
        myDisposed = true;
    }

    /** An action of the dialog's button row. */
    protected abstract class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }

    protected class OkAction extends DialogWrapperAction {
        protected OkAction() {
            super("OK");
        }

        @Override
        protected void doAction(ActionEvent e) {
            doOKAction();
        }
    }

    protected class CancelAction extends DialogWrapperAction {
        protected CancelAction() {
            super("Cancel");
        }

        @Override
        protected void doAction(ActionEvent e) {
            doCancelAction();
        }
    }

    protected void setOKButtonText(String text) {
        myOKAction.putValue(Action.NAME, text);
    }

    private boolean myModal = true;
    private String myErrorText;

    /**
     * Only stored in this stub: show always opens a modal dialog, unlike the platform, where this
     * sets the dialog's modality.
     */
    public void setModal(boolean modal) {
        myModal = modal;
    }

    public boolean isModal() {
        return myModal;
    }

    /** The error shown under the dialog's panel; null clears it. */
    protected void setErrorText(String text) {
        // The text is only kept here and never displayed, unlike the platform, which shows it in
        // the dialog.
        myErrorText = text;
    }

    public String getErrorText() {
        return myErrorText;
    }

    protected Action getHelpAction() {
        return new DialogWrapperAction("Help") {
            @Override
            protected void doAction(java.awt.event.ActionEvent e) {
                doHelpAction();
            }
        };
    }

    protected void doHelpAction() {
    }

    /** Sizes the dialog to its content: here the content is sized when it is shown. */
    public void pack() {
        if (myDialog != null) myDialog.pack();
    }
}
