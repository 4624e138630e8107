// Stand-in of the host platform: a settings page made of other pages, one tab each. The tabs are asked for
// once the component is made; modified, apply, reset and dispose go to each tab in turn.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

public abstract class TabbedConfigurable implements Configurable {
    protected final Disposable myParent;
    protected JTabbedPane myTabbedPane;
    protected List<Configurable> myConfigurables = new ArrayList<>();

    protected TabbedConfigurable(Disposable parent) {
        myParent = parent;
    }

    protected abstract List<Configurable> createConfigurables();

    @Override
    public JComponent createComponent() {
        myConfigurables = createConfigurables();
        myTabbedPane = new JTabbedPane();
        for (Configurable configurable : myConfigurables) {
            myTabbedPane.addTab(configurable.getDisplayName(), configurable.createComponent());
        }
        return myTabbedPane;
    }

    @Override
    public boolean isModified() {
        for (Configurable configurable : myConfigurables) {
            if (configurable.isModified()) return true;
        }
        return false;
    }

    @Override
    public void apply() throws ConfigurationException {
        for (Configurable configurable : myConfigurables) configurable.apply();
    }

    @Override
    public void reset() {
        for (Configurable configurable : myConfigurables) configurable.reset();
    }

    @Override
    public void disposeUIResources() {
        for (Configurable configurable : myConfigurables) configurable.disposeUIResources();
        Disposer.dispose(myParent);
    }
}
