// Stand-in of the host platform: the facets of a module; created on first use and kept as a module component.
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;

import java.util.ArrayList;
import java.util.List;

public class FacetManager {
    private final Module myModule;
    private final List<Facet> myFacets = new ArrayList<>();

    protected FacetManager(Module module) {
        myModule = module;
    }

    public static FacetManager getInstance(Module module) {
        synchronized (FacetManager.class) {
            FacetManager manager = module.getComponent(FacetManager.class);
            if (manager == null && module instanceof ModuleImpl) {
                manager = new FacetManager(module);
                ((ModuleImpl)module).registerComponent(FacetManager.class, manager);
            }
            return manager;
        }
    }

    public synchronized Facet[] getAllFacets() {
        return myFacets.toArray(new Facet[0]);
    }

    @SuppressWarnings("unchecked")
    public synchronized <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
        for (Facet facet : myFacets) {
            if (facet.getTypeId() == typeId) return (F)facet;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <F extends Facet, C extends FacetConfiguration> F addFacet(FacetType<F, C> type, String name, Facet underlying) {
        F facet = type.createFacet(myModule, name, type.createDefaultConfiguration(), underlying);
        synchronized (this) {
            myFacets.add(facet);
        }
        return facet;
    }

    public synchronized void removeFacet(Facet facet) {
        myFacets.remove(facet);
    }
}
