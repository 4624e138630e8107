// Stand-in of the host platform: a step of a popup: its title and what choosing a value does (a next step, or
// FINAL_CHOICE to close the popup and run the step's final runnable).
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
    PopupStep FINAL_CHOICE = null;

    String getTitle();

    PopupStep onChosen(T selectedValue, boolean finalChoice);

    Runnable getFinalRunnable();
}
