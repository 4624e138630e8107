// Stand-in of the host platform: the "go to action" list; here only how an action is updated before it is drawn.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;

public class GotoActionModel {
    private GotoActionModel() {
    }

    /**
     * Updates the action in the context and returns an action to draw: its presentation is the updated one
     * (text, icon, enabled, visible); it runs and updates as the given action does.
     */
    public static AnAction updateActionBeforeShow(final AnAction anAction, DataContext dataContext) {
        Presentation presentation = anAction.getTemplatePresentation().copy();
        anAction.update(new AnActionEvent(dataContext, presentation, "GoToAction"));
        AnAction shown = new AnAction(presentation.getText(), presentation.getDescription(), presentation.getIcon()) {
            @Override
            public void update(AnActionEvent e) {
                anAction.update(e);
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                anAction.actionPerformed(e);
            }
        };
        shown.getTemplatePresentation().setEnabled(presentation.isEnabled());
        shown.getTemplatePresentation().setVisible(presentation.isVisible());
        return shown;
    }
}
