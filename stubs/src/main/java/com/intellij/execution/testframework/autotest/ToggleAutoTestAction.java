// Stand-in of the host platform: the action that, when on, runs the tests of a run again after the files
// they cover change.
package com.intellij.execution.testframework.autotest;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

public class ToggleAutoTestAction extends ToggleAction {
    private final ExecutionEnvironment myEnvironment;
    private boolean mySelected;

    public ToggleAutoTestAction(ExecutionEnvironment environment) {
        super("Toggle auto-test", "Rerun the tests automatically", null);
        myEnvironment = environment;
    }

    public ExecutionEnvironment getEnvironment() {
        return myEnvironment;
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        return mySelected;
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        mySelected = state;
    }
}
