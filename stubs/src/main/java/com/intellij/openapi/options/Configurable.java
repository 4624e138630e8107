// Stand-in of the host platform: a page of the settings dialog.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
    String getDisplayName();

    String getHelpTopic();

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    void reset();

    void disposeUIResources();

    /** A page that scrolls its own content: the dialog puts no scroll pane around it. */
    interface NoScroll {
    }
}
