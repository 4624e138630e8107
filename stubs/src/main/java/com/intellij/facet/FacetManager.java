// Stand-in of the host platform: the facets of a module. They are read, as the host reads them, from the
// FacetManager component of the module's file (Module.getModuleFile): <facet type="ID" name="NAME">
// with its <configuration>, of a type registered as com.intellij.facetType.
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
        if (manager != null && manager.myModule == null) {
            manager.myModule = module;
            manager.loadFacets();
        }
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

    /** Adds the facets the module's file declares; a facet of an unknown type is skipped. */
    @SuppressWarnings("unchecked")
    private void loadFacets() {
        com.intellij.openapi.vfs.VirtualFile moduleFile = myModule.getModuleFile();
        if (moduleFile == null) return;
        org.jdom.Element root;
        try {
            root = new org.jdom.input.SAXBuilder().build(new java.io.File(moduleFile.getPath())).getRootElement();
        }
        catch (Exception e) {
            com.intellij.openapi.diagnostic.Logger.getInstance(FacetManager.class).warn("Cannot read " + moduleFile, e);
            return;
        }
        for (Object component : root.getChildren("component")) {
            if (!"FacetManager".equals(((org.jdom.Element) component).getAttributeValue("name"))) continue;
            for (Object child : ((org.jdom.Element) component).getChildren("facet")) {
                org.jdom.Element facetElement = (org.jdom.Element) child;
                for (FacetType type : FacetType.EP_NAME.getExtensionList()) {
                    if (!type.getStringId().equals(facetElement.getAttributeValue("type"))) continue;
                    FacetConfiguration configuration = type.createDefaultConfiguration();
                    org.jdom.Element configurationElement = facetElement.getChild("configuration");
                    try {
                        if (configurationElement != null) configuration.readExternal(configurationElement);
                    }
                    catch (Exception e) {
                        com.intellij.openapi.diagnostic.Logger.getInstance(FacetManager.class).warn("Cannot read the facet " + facetElement.getAttributeValue("name"), e);
                        continue;
                    }
                    myFacets.add(type.createFacet(myModule, facetElement.getAttributeValue("name"), configuration, null));
                }
            }
        }
    }

    /** The project's topic of facets added, removed and changed. */
    public static final com.intellij.util.messages.Topic<FacetManagerListener> FACETS_TOPIC =
        new com.intellij.util.messages.Topic<>("facet changes", FacetManagerListener.class);
}
