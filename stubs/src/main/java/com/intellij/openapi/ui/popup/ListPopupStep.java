// Stand-in of the host platform: a popup step that lists values.
package com.intellij.openapi.ui.popup;

import java.util.List;

public interface ListPopupStep<T> extends PopupStep<T> {
    List<T> getValues();

    String getTextFor(T value);
}
