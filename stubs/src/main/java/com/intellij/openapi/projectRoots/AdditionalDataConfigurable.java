// Stand-in of the host platform: the part of an SDK's settings page that edits what its type keeps besides the
// home and roots. The page hands it the SDK, then resets, shows, checks and applies it.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

public interface AdditionalDataConfigurable {
    void setSdk(Sdk sdk);

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    void reset();

    void disposeUIResources();
}
