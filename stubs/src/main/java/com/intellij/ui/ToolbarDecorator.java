// Stand-in of the host platform: puts a list or tree in a scroll pane under a row of buttons: add and remove
// (when given), then the extra actions. A button is enabled while its action (and updater) says so, checked
// whenever the selection changes.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.components.JBScrollPane;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class ToolbarDecorator {
    private final JComponent myComponent;
    private final List<AnActionButton> myActions = new ArrayList<>();
    private AnActionButtonRunnable myAddAction;
    private AnActionButtonRunnable myRemoveAction;
    private AnActionButtonUpdater myRemoveActionUpdater;
    private boolean myUpDownActions = true;

    private ToolbarDecorator(JComponent component) {
        myComponent = component;
    }

    public static ToolbarDecorator createDecorator(JTree tree) {
        return new ToolbarDecorator(tree);
    }

    public static ToolbarDecorator createDecorator(JList list) {
        return new ToolbarDecorator(list);
    }

    public ToolbarDecorator addExtraAction(AnActionButton action) {
        myActions.add(action);
        return this;
    }

    /** The stand-in offers no up/down buttons anyway. */
    public ToolbarDecorator disableUpDownActions() {
        myUpDownActions = false;
        return this;
    }

    public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
        myAddAction = action;
        return this;
    }

    public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
        myRemoveAction = action;
        return this;
    }

    public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
        myRemoveActionUpdater = updater;
        return this;
    }

    public JPanel createPanel() {
        List<AnActionButton> buttons = new ArrayList<>();
        if (myAddAction != null) buttons.add(runnableButton("Add", myAddAction, null));
        // Without an updater, Remove stays enabled with nothing selected, whereas the platform's
        // decorator disables it until a row is selected.
        if (myRemoveAction != null) buttons.add(runnableButton("Remove", myRemoveAction, myRemoveActionUpdater));
        buttons.addAll(myActions);
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        List<Runnable> updaters = new ArrayList<>();
        for (AnActionButton action : buttons) {
            // Buttons show the action's text, whereas the platform's toolbar shows icons.
            JButton button = new JButton(action.getTemplatePresentation().getText());
            action.setContextComponent(button);
            button.addActionListener(e -> {
                if (action.isEnabled()) action.actionPerformed(new AnActionEvent(action.getTemplatePresentation().copy(), null));
            });
            toolbar.add(button);
            // Only isEnabled is read and the action's update method is never called, unlike on the
            // platform's toolbar.
            updaters.add(() -> button.setEnabled(action.isEnabled()));
        }
        Runnable update = () -> updaters.forEach(Runnable::run);
        if (myComponent instanceof JList) ((JList<?>) myComponent).addListSelectionListener(e -> update.run());
        if (myComponent instanceof JTree) ((JTree) myComponent).addTreeSelectionListener(e -> update.run());
        update.run();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new JBScrollPane(myComponent), BorderLayout.CENTER);
        return panel;
    }

    private static AnActionButton runnableButton(String text, AnActionButtonRunnable runnable, AnActionButtonUpdater updater) {
        return new AnActionButton(text, null) {
            @Override
            public void actionPerformed(AnActionEvent e) {
                runnable.run(this);
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && (updater == null || updater.isEnabled(new AnActionEvent(getTemplatePresentation().copy(), null)));
            }
        };
    }
}
