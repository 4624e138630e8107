// Stand-in of the host platform: a kind of facet, registered as com.intellij.facetType.
package com.intellij.facet;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import javax.swing.Icon;

public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {
    public static final ExtensionPointName<FacetType> EP_NAME = ExtensionPointName.create("com.intellij.facetType");

    private final FacetTypeId<F> myId;
    private final String myStringId;
    private final String myPresentableName;
    private final FacetTypeId myUnderlyingFacetType;

    protected FacetType(FacetTypeId<F> id, String stringId, String presentableName, FacetTypeId underlyingFacetType) {
        myId = id;
        myStringId = stringId;
        myPresentableName = presentableName;
        myUnderlyingFacetType = underlyingFacetType;
    }

    public static <T extends FacetType> T findInstance(Class<T> aClass) {
        for (FacetType type : EP_NAME.getExtensionList()) {
            if (aClass.isInstance(type)) return aClass.cast(type);
        }
        throw new AssertionError("Facet type " + aClass.getName() + " is not registered");
    }

    public final FacetTypeId<F> getId() {
        return myId;
    }

    public final String getStringId() {
        return myStringId;
    }

    public String getPresentableName() {
        return myPresentableName;
    }

    public FacetTypeId getUnderlyingFacetType() {
        return myUnderlyingFacetType;
    }

    public abstract C createDefaultConfiguration();

    public abstract F createFacet(Module module, String name, C configuration, Facet underlyingFacet);

    public abstract boolean isSuitableModuleType(ModuleType moduleType);

    public Icon getIcon() {
        return null;
    }
}
