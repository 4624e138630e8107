// Stand-in of the host platform: a step that runs before a run configuration, kept with the configuration; its
// provider's id names its kind.
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jdom.Element;

public abstract class BeforeRunTask<T extends BeforeRunTask> implements Cloneable {
    private final Key<T> myProviderId;
    private boolean myEnabled = true;

    protected BeforeRunTask(Key<T> providerId) {
        myProviderId = providerId;
    }

    public Key<T> getProviderId() {
        return myProviderId;
    }

    public boolean isEnabled() {
        return myEnabled;
    }

    public void setEnabled(boolean enabled) {
        myEnabled = enabled;
    }

    public void writeExternal(Element element) {
        element.setAttribute("enabled", String.valueOf(myEnabled));
    }

    public void readExternal(Element element) {
        String enabled = element.getAttributeValue("enabled");
        myEnabled = enabled == null || Boolean.parseBoolean(enabled);
    }
}
