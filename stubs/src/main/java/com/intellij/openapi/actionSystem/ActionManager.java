// Stand-in of the host platform: makes toolbars. Each action of the group becomes a button (a toggle button
// for a toggle action); pressing it updates the action, performs it when enabled and refreshes the toggle
// buttons' state.
package com.intellij.openapi.actionSystem;

import javax.swing.*;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        if (!horizontal) panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        Map<AnAction, AbstractButton> buttons = new LinkedHashMap<>();
        Runnable refresh = () -> buttons.forEach((action, button) -> {
            AnActionEvent event = new AnActionEvent(action.getTemplatePresentation().copy(), null);
            action.update(event);
            if (action instanceof ToggleAction) button.setSelected(((ToggleAction) action).isSelected(event));
        });
        for (AnAction action : group.getChildren(null)) {
            Presentation presentation = action.getTemplatePresentation();
            AbstractButton button = action instanceof ToggleAction ? new JToggleButton() : new JButton();
            if (action.displayTextInToolbar() || presentation.getIcon() == null) button.setText(presentation.getText());
            button.setIcon(presentation.getIcon());
            button.setToolTipText(presentation.getDescription());
            button.addActionListener(e -> {
                action.performFrom(button);
                refresh.run();
            });
            buttons.put(action, button);
            panel.add(button);
        }
        refresh.run();
        return () -> panel;
    }

    private final Map<String, AnAction> myActions = new LinkedHashMap<>();

    public synchronized AnAction getAction(String id) {
        return myActions.get(id);
    }

    public synchronized void registerAction(String id, AnAction action) {
        if (myActions.containsKey(id)) throw new IllegalArgumentException("Action id " + id + " is already registered");
        myActions.put(id, action);
    }

    public synchronized void unregisterAction(String id) {
        myActions.remove(id);
    }

    /** The registered action; the host loads actions at once, so there are no stubs to hand out instead. */
    public AnAction getActionOrStub(String id) {
        return getAction(id);
    }

    /** The id the action is registered under, or null. */
    public synchronized String getId(AnAction action) {
        for (Map.Entry<String, AnAction> entry : myActions.entrySet()) {
            if (entry.getValue() == action) return entry.getKey();
        }
        return null;
    }
}
