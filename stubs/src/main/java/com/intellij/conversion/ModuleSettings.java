// Stand-in of the host platform: a module file as the project converter sees it.
package com.intellij.conversion;

import org.jdom.Element;

import java.io.File;
import java.util.Collection;

public interface ModuleSettings {
    String getModuleName();

    String getModuleType();

    File getModuleFile();

    Collection<? extends Element> getFacetElements(String facetTypeId);

    void addFacetElement(String facetTypeId, String facetName, Element configuration);
}
