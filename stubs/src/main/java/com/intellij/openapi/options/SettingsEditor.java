// Stand-in of the host platform: the Swing editor of some settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/**
 * Has no settings-editor listeners or state-change events, which the platform's SettingsEditor
 * fires on edits.
 */
public abstract class SettingsEditor<Settings> implements Disposable {
    private JComponent myComponent;

    protected abstract void resetEditorFrom(Settings s);

    protected abstract void applyEditorTo(Settings s) throws ConfigurationException;

    protected abstract JComponent createEditor();

    protected void disposeEditor() {
    }

    public JComponent getComponent() {
        if (myComponent == null) myComponent = createEditor();
        return myComponent;
    }

    public void resetFrom(Settings s) {
        getComponent();
        resetEditorFrom(s);
    }

    public void applyTo(Settings s) throws ConfigurationException {
        getComponent();
        applyEditorTo(s);
    }

    @Override
    public void dispose() {
        disposeEditor();
    }
}
