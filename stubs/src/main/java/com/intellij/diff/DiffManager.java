// Stand-in of the host platform: opens diff windows. A window shows the two texts side by side; without a
// display the request is only logged. The application may register its own DiffManager.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

/**
 * Logs each request's title. Only with a display and a SimpleDiffRequest does it open a frame of
 * two read-only plain-text areas, and it marks no differences.
 */
public class DiffManager {
    private static final Logger LOG = Logger.getInstance(DiffManager.class);

    public static DiffManager getInstance() {
        DiffManager registered = ApplicationManager.getApplication().getComponent(DiffManager.class);
        return registered != null ? registered : new DiffManager();
    }

    public void showDiff(Project project, DiffRequest request) {
        LOG.info("Diff: " + request.getTitle());
        if (GraphicsEnvironment.isHeadless() || !(request instanceof SimpleDiffRequest)) return;
        SimpleDiffRequest simple = (SimpleDiffRequest) request;
        JPanel panel = new JPanel(new GridLayout(1, 2));
        for (int i = 0; i < 2; i++) {
            DiffContent content = simple.getContents().get(i);
            JTextArea area = new JTextArea(content.getText() == null ? "(binary, " + content.getBytes().length + " bytes)" : content.getText());
            area.setEditable(false);
            JScrollPane scroll = new JScrollPane(area);
            scroll.setBorder(BorderFactory.createTitledBorder(simple.getContentTitles().get(i)));
            panel.add(scroll);
        }
        JFrame frame = new JFrame(request.getTitle());
        frame.setContentPane(panel);
        frame.setSize(900, 600);
        frame.setVisible(true);
    }
}
