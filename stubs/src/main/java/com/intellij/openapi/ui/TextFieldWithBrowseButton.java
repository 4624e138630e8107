// Stand-in of the host platform: a text field with a button that picks a path for it in a file chooser.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.io.File;

public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField myTextField = new JTextField();
    private final JButton myButton = new JButton("...");

    public TextFieldWithBrowseButton() {
        super(new BorderLayout());
        add(myTextField, BorderLayout.CENTER);
        add(myButton, BorderLayout.EAST);
    }

    public JTextField getTextField() {
        return myTextField;
    }

    public JButton getButton() {
        return myButton;
    }

    public String getText() {
        return myTextField.getText();
    }

    public void setText(String text) {
        myTextField.setText(text);
    }

    /** The button opens a chooser of the descriptor's kind at the field's path; the chosen path goes into the field. */
    public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor) {
        myButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(myTextField.getText().isEmpty() ? null : new File(myTextField.getText()));
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(descriptor.isFoldersOnly() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                myTextField.setText(chooser.getSelectedFile().getPath());
            }
        });
    }

    /** As the four-argument form; the accessor tells how the chosen path goes into the field. */
    public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor,
                                        TextComponentAccessor<JTextField> accessor) {
        myButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(accessor.getText(myTextField).isEmpty() ? null : new File(accessor.getText(myTextField)));
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(descriptor.isFoldersOnly() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                accessor.setText(myTextField, chooser.getSelectedFile().getPath());
            }
        });
    }
}
