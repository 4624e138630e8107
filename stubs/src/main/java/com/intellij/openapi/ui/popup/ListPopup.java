// Stand-in of the host platform: a popup list of a step's values; choosing one hands it to the step, and a
// final choice closes the popup and runs the step's final runnable.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ListPopup {
    private final ListPopupStep<Object> myStep;
    private final JPopupMenu myMenu = new JPopupMenu();

    @SuppressWarnings("unchecked")
    public ListPopup(ListPopupStep<?> step) {
        myStep = (ListPopupStep<Object>) step;
        myMenu.setLabel(step.getTitle());
        for (Object value : myStep.getValues()) {
            JMenuItem item = new JMenuItem(myStep.getTextFor(value));
            item.addActionListener(e -> choose(value));
            myMenu.add(item);
        }
    }

    public ListPopupStep<?> getStep() {
        return myStep;
    }

    /** Chooses the value as the user would; the final runnable of a final choice runs. */
    public void choose(Object value) {
        PopupStep next = myStep.onChosen(value, true);
        if (next == PopupStep.FINAL_CHOICE) {
            myMenu.setVisible(false);
            Runnable finalRunnable = myStep.getFinalRunnable();
            if (finalRunnable != null) finalRunnable.run();
        }
    }

    public void show(RelativePoint point) {
        myMenu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
    }
}
