// Stand-in of the host platform: a list step over given values, shown by their text; choosing one closes the
// popup unless a subclass goes on.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;

import java.util.ArrayList;
import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
    private final String myTitle;
    private final List<T> myValues;
    private Runnable myFinalRunnable;

    public BaseListPopupStep(String title, List<? extends T> values) {
        myTitle = title;
        myValues = new ArrayList<>(values);
    }

    @Override
    public String getTitle() {
        return myTitle;
    }

    @Override
    public List<T> getValues() {
        return myValues;
    }

    @Override
    public String getTextFor(T value) {
        return String.valueOf(value);
    }

    @Override
    public PopupStep onChosen(T selectedValue, boolean finalChoice) {
        return FINAL_CHOICE;
    }

    /** Closes the popup, then runs the runnable. */
    public PopupStep doFinalStep(Runnable runnable) {
        myFinalRunnable = runnable;
        return FINAL_CHOICE;
    }

    @Override
    public Runnable getFinalRunnable() {
        return myFinalRunnable;
    }
}
