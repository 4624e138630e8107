// Stand-in of the host platform: a one-line field of command line arguments with a button that edits them
// one per line in a dialog.
package com.intellij.ui;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class RawCommandLineEditor extends JPanel {
    private final JTextField myTextField = new JTextField();
    private String myDialogCaption = "";

    public RawCommandLineEditor() {
        super(new BorderLayout());
        add(myTextField, BorderLayout.CENTER);
        JButton expand = new JButton("...");
        expand.addActionListener(e -> {
            // Splits on whitespace only, so a quoted argument that holds spaces spreads over
            // several lines, whereas the platform's editor keeps quoted arguments whole.
            JTextArea area = new JTextArea(String.join("\n", myTextField.getText().trim().split("\\s+")), 8, 40);
            if (JOptionPane.showConfirmDialog(this, new JScrollPane(area), myDialogCaption, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                myTextField.setText(area.getText().trim().replaceAll("\\s*\\n\\s*", " "));
            }
        });
        add(expand, BorderLayout.EAST);
    }

    public JTextField getTextField() {
        return myTextField;
    }

    public String getText() {
        return myTextField.getText();
    }

    public void setText(String text) {
        myTextField.setText(text);
    }

    public String getDialogCaption() {
        return myDialogCaption;
    }

    public void setDialogCaption(String dialogCaption) {
        myDialogCaption = dialogCaption != null ? dialogCaption : "";
    }
}
