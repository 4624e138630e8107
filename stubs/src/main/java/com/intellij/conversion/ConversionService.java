// Stand-in of the host platform: the conversion of a project's files as the project opens. Each registered
// com.intellij.moduleFileConverter (a ConversionProcessor of module files) is given each module's file
// (NAME.iml) that it says needs converting; a converted file is saved.
package com.intellij.conversion;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts only modules that are already loaded and have a file. It parses each file and offers it
 * to every registered converter in turn. If at least one converter processed it, the file is
 * rewritten pretty-printed and refreshed. It shows no prompt and makes no backup.
 */
public class ConversionService {
    private static final String FACET_MANAGER = "FacetManager";

    private ConversionService() {
    }

    @SuppressWarnings("unchecked")
    public static void convertModules(Project project) {
        List<Object> converters = ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.moduleFileConverter");
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            VirtualFile moduleFile = module.getModuleFile();
            if (moduleFile == null || converters.isEmpty()) continue;
            File file = new File(moduleFile.getPath());
            try {
                Document document = new SAXBuilder().build(file);
                ModuleSettings settings = new Settings(module.getName(), file, document.getRootElement());
                boolean converted = false;
                for (Object converter : converters) {
                    ConversionProcessor<ModuleSettings> processor = (ConversionProcessor<ModuleSettings>) converter;
                    if (processor.isConversionNeeded(settings)) {
                        processor.process(settings);
                        converted = true;
                    }
                }
                if (converted) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        new XMLOutputter(Format.getPrettyFormat()).output(document, out);
                    }
                    moduleFile.refresh(false, false);
                }
            }
            catch (Exception e) {
                // Any failure, a CannotConvertException included, is only logged. That module's
                // file is left unsaved, and the remaining modules are still converted.
                Logger.getInstance(ConversionService.class).warn("Cannot convert " + file, e);
            }
        }
    }

    /** A module file: its type, and the facets of its FacetManager component. */
    private static class Settings implements ModuleSettings {
        private final String myName;
        private final File myFile;
        private final Element myRoot;

        Settings(String name, File file, Element root) {
            myName = name;
            myFile = file;
            myRoot = root;
        }

        @Override
        public String getModuleName() {
            return myName;
        }

        @Override
        public String getModuleType() {
            return myRoot.getAttributeValue("type");
        }

        @Override
        public File getModuleFile() {
            return myFile;
        }

        @Override
        public Collection<? extends Element> getFacetElements(String facetTypeId) {
            List<Element> result = new ArrayList<>();
            Element facetManager = findFacetManager();
            if (facetManager == null) return result;
            for (Object facet : facetManager.getChildren("facet")) {
                if (facetTypeId.equals(((Element) facet).getAttributeValue("type"))) result.add((Element) facet);
            }
            return result;
        }

        @Override
        public void addFacetElement(String facetTypeId, String facetName, Element configuration) {
            Element facetManager = findFacetManager();
            // A file with no FacetManager component gets a new one, appended to the root.
            if (facetManager == null) {
                facetManager = new Element("component").setAttribute("name", FACET_MANAGER);
                myRoot.addContent(facetManager);
            }
            facetManager.addContent(new Element("facet").setAttribute("type", facetTypeId).setAttribute("name", facetName).addContent(configuration));
        }

        private Element findFacetManager() {
            for (Object component : myRoot.getChildren("component")) {
                if (FACET_MANAGER.equals(((Element) component).getAttributeValue("name"))) return (Element) component;
            }
            return null;
        }
    }
}
