// Stand-in of the host platform: a splitter whose proportion is kept under a key between sessions.
package com.intellij.ui;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.ui.Splitter;

public class JBSplitter extends Splitter {
    private String myProportionKey;

    public JBSplitter(boolean vertical, float proportion) {
        super(vertical, proportion);
        addPropertyChangeListener("proportion", e -> {
            if (myProportionKey != null) PropertiesComponent.getInstance().setValue(myProportionKey, String.valueOf(getProportion()));
        });
    }

    /** Restores the proportion kept under the key, and keeps it there from now on. */
    public void setSplitterProportionKey(String key) {
        myProportionKey = key;
        String saved = PropertiesComponent.getInstance().getValue(key);
        if (saved != null) setProportion(Float.parseFloat(saved));
    }
}
