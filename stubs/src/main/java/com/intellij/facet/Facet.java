// Stand-in of the host platform: a facet, a kind of support (a framework...) added to a module.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

public class Facet<C extends FacetConfiguration> {
    private final FacetType myType;
    private final Module myModule;
    private final String myName;
    private final C myConfiguration;
    private final Facet myUnderlyingFacet;

    public Facet(FacetType facetType, Module module, String name, C configuration, Facet underlyingFacet) {
        myType = facetType;
        myModule = module;
        myName = name;
        myConfiguration = configuration;
        myUnderlyingFacet = underlyingFacet;
    }

    public FacetType getType() {
        return myType;
    }

    public FacetTypeId getTypeId() {
        return myType.getId();
    }

    public Module getModule() {
        return myModule;
    }

    public String getName() {
        return myName;
    }

    public C getConfiguration() {
        return myConfiguration;
    }

    public Facet getUnderlyingFacet() {
        return myUnderlyingFacet;
    }
}
