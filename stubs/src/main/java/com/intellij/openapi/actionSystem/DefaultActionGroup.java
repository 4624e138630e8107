// Stand-in of the host platform: a group of actions kept in a list.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> myActions = new ArrayList<>();

    public void add(AnAction action) {
        myActions.add(action);
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return myActions.toArray(new AnAction[0]);
    }

    public void addSeparator() {
        add(Separator.getInstance());
    }

    public void addAll(AnAction... actions) {
        for (AnAction action : actions) add(action);
    }
}
