// Stand-in of the host platform: a library or SDK dependency of a module, as the project view shows it.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.OrderEntry;

public class NamedLibraryElement {
    private final Module myContext;
    private final OrderEntry myEntry;

    public NamedLibraryElement(Module context, OrderEntry entry) {
        myContext = context;
        myEntry = entry;
    }

    public Module getModule() {
        return myContext;
    }

    public OrderEntry getOrderEntry() {
        return myEntry;
    }

    public String getName() {
        return myEntry.getPresentableName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamedLibraryElement && ((NamedLibraryElement) o).myEntry.equals(myEntry)
               && java.util.Objects.equals(((NamedLibraryElement) o).myContext, myContext);
    }

    @Override
    public int hashCode() {
        return myEntry.hashCode();
    }
}
