// Stand-in of the host platform: the new project step of one generator: the project's location, the
// generator's own settings below it, and a Create button. Performing the step hands it to the callback, which
// makes the project.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.util.NullableConsumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.io.File;

public class ProjectSettingsStepBase extends AnAction {
    protected final DirectoryProjectGenerator myProjectGenerator;
    protected final NullableConsumer<ProjectSettingsStepBase> myCallback;
    private final JTextField myLocationField =
        new JTextField(new File(System.getProperty("user.home"), "untitled").getPath());

    public ProjectSettingsStepBase(DirectoryProjectGenerator projectGenerator, NullableConsumer<ProjectSettingsStepBase> callback) {
        super(projectGenerator.getName());
        myProjectGenerator = projectGenerator;
        myCallback = callback;
    }

    public JPanel createPanel() {
        JPanel location = new JPanel(new BorderLayout(5, 0));
        location.add(new JLabel("Location:"), BorderLayout.WEST);
        location.add(myLocationField, BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(location, BorderLayout.NORTH);
        JPanel advanced = createAdvancedSettings();
        if (advanced != null) panel.add(advanced, BorderLayout.CENTER);
        JButton create = new JButton("Create");
        create.addActionListener(e -> actionPerformed(null));
        panel.add(create, BorderLayout.SOUTH);
        return panel;
    }

    /** The generator's own settings panel: a web template's peer component; none for other generators. */
    protected JPanel createAdvancedSettings() {
        if (!(myProjectGenerator instanceof WebProjectTemplate)) return null;
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(((WebProjectTemplate<?>) myProjectGenerator).getPeer().getComponent(), BorderLayout.CENTER);
        return panel;
    }

    public DirectoryProjectGenerator getProjectGenerator() {
        return myProjectGenerator;
    }

    public String getProjectLocation() {
        return myLocationField.getText().trim();
    }

    public void setLocation(String location) {
        myLocationField.setText(location);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        myCallback.consume(this);
    }
}
