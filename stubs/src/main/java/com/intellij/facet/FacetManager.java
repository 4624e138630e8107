// Stand-in of the host platform: the facets of a module.
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

import java.util.ArrayList;
import java.util.List;

public class FacetManager {
    private final List<Facet> myFacets = new ArrayList<>();
    private Module myModule;

    public static FacetManager getInstance(Module module) {
        FacetManager manager = ModuleServiceManager.getService(module, FacetManager.class);
        if (manager != null) manager.myModule = module;
        return manager;
    }

    @SuppressWarnings("unchecked")
    public <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
        for (Facet facet : myFacets) {
            if (facet.getTypeId() == typeId) return (F) facet;
        }
        return null;
    }

    public Facet[] getAllFacets() {
        return myFacets.toArray(new Facet[0]);
    }

    /** Adds a facet of the type, with the type's default configuration. */
    @SuppressWarnings("unchecked")
    public <F extends Facet, C extends FacetConfiguration> F addFacet(FacetType<F, C> type, String name, Facet underlying) {
        F facet = type.createFacet(myModule, name, type.createDefaultConfiguration(), underlying);
        myFacets.add(facet);
        return facet;
    }

    /** The project's topic of facets added, removed and changed. */
    public static final com.intellij.util.messages.Topic<FacetManagerListener> FACETS_TOPIC =
        new com.intellij.util.messages.Topic<>("facet changes", FacetManagerListener.class);
}
