// Stand-in of the host platform: the data context of a component: what the components from it up to the window provide.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.util.AsyncResult;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public DataContext getDataContext(Component component) {
        return dataId -> {
            for (Component c = component; c != null; c = c.getParent()) {
                if (c instanceof DataProvider) {
                    final Object data = ((DataProvider) c).getData(dataId);
                    if (data != null) return data;
                }
            }
            return null;
        };
    }

    /** The context of the component that has the keyboard focus. */
    public DataContext getDataContext() {
        return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    public AsyncResult<DataContext> getDataContextFromFocus() {
        return new AsyncResult<DataContext>().setDone(getDataContext());
    }
}
