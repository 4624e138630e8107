// Stand-in of the host platform: the layout of a run's tab: its contents, one under the other, and the toolbar on
// its left.
package com.intellij.execution.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public class RunnerLayoutUi {
    private final JPanel myComponent = new JPanel();
    private final List<Content> myContents = new ArrayList<>();
    private final Options myOptions = new Options();

    private RunnerLayoutUi() {
        myComponent.setLayout(new BoxLayout(myComponent, BoxLayout.Y_AXIS));
    }

    public Options getOptions() {
        return myOptions;
    }

    /**
     * Ignores the id, icon and component to focus, which the platform's content keeps.
     */
    public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
        return new Content(component, displayName);
    }

    public void addContent(Content content) {
        myContents.add(content);
        myComponent.add(content.getComponent());
    }

    public List<Content> getContents() {
        return new ArrayList<>(myContents);
    }

    public JComponent getComponent() {
        return myComponent;
    }

    /** The toolbar of the tab. */
    public static class Options {
        private ActionGroup myLeftToolbar;

        /**
         * Does not keep the place.
         */
        public Options setLeftToolbar(ActionGroup group, String place) {
            myLeftToolbar = group;
            return this;
        }

        public ActionGroup getLeftToolbar() {
            return myLeftToolbar;
        }
    }

    public static class Factory {
        private static final Factory ourInstance = new Factory();

        public static Factory getInstance(Project project) {
            return ourInstance;
        }

        public RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, Project project) {
            return new RunnerLayoutUi();
        }
    }
}
