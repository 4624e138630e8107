// Stand-in of the host platform: several editors of one settings object, each on a tab of its own; resetting
// and applying the group resets and applies each of them.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Pair;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

public class SettingsEditorGroup<T> extends SettingsEditor<T> {
    private final List<Pair<String, SettingsEditor<T>>> myEditors = new ArrayList<>();

    public void addEditor(String name, SettingsEditor<T> editor) {
        myEditors.add(Pair.create(name, editor));
    }

    public List<Pair<String, SettingsEditor<T>>> getEditors() {
        return myEditors;
    }

    @Override
    protected void resetEditorFrom(T s) {
        for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.resetFrom(s);
    }

    @Override
    protected void applyEditorTo(T s) throws ConfigurationException {
        for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.applyTo(s);
    }

    @Override
    protected JComponent createEditor() {
        JTabbedPane tabs = new JTabbedPane();
        for (Pair<String, SettingsEditor<T>> editor : myEditors) tabs.addTab(editor.first, editor.second.getComponent());
        return tabs;
    }

    @Override
    protected void disposeEditor() {
        for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.dispose();
    }
}
