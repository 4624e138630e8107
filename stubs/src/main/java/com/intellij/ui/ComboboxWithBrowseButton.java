// Stand-in of the host platform: a combo box with a button that browses for a file and puts its path in the
// combo box.
package com.intellij.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ComboboxWithBrowseButton extends JPanel {
    private final JComboBox myComboBox;
    private final JButton myButton = new JButton("...");

    public ComboboxWithBrowseButton() {
        this(new JComboBox());
    }

    public ComboboxWithBrowseButton(JComboBox comboBox) {
        super(new BorderLayout());
        myComboBox = comboBox;
        add(myComboBox, BorderLayout.CENTER);
        add(myButton, BorderLayout.EAST);
    }

    public JComboBox getComboBox() {
        return myComboBox;
    }

    /**
     * The project and descriptor are ignored, and the button always opens a Swing chooser for one
     * file, whereas the platform chooses with the given descriptor.
     */
    public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor,
                                        TextComponentAccessor<JComboBox> accessor) {
        myButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(accessor.getText(myComboBox));
            chooser.setDialogTitle(title);
            chooser.setToolTipText(description);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                accessor.setText(myComboBox, chooser.getSelectedFile().getPath());
            }
        });
    }
}
