// Stand-in of the host platform's start: reads META-INF/plugin.xml of each plug-in on the class path,
// creates every class registered there (application and project components, services, extensions, actions)
// and opens the project folder named on the command line; the project's settings pages are made once it is open.
// Prints what it created.
package com.intellij.idea;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.ultimate.UltimateVerifier;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.*;

public class Launcher {
    private static final String PROJECT_CONFIGURABLE = "com.intellij.projectConfigurable";
    private static final String[] CLASS_ATTRIBUTES = {"implementationClass", "implementation", "serviceImplementation", "instance", "factoryClass", "className", "class"};

    private final HostApplication myApplication = new HostApplication();
    private HostProject myProject;
    private final List<String> myCreated = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: Launcher PROJECT_FOLDER");
            System.exit(2);
        }
        Launcher launcher = start(new File(args[0]));
        for (String line : launcher.getCreated()) System.out.println(line);
        System.out.println("Created " + launcher.getCreated().size() + " classes; project " + launcher.getProject().getBasePath() + " open");
        launcher.getProject().dispose();
        launcher.getApplication().dispose();
        System.exit(0);
    }

    /** Starts the application, creates what each plugin.xml registers and opens the project on the folder. */
    public static Launcher start(File projectFolder) throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(projectFolder);
        return launcher;
    }

    public HostApplication getApplication() {
        return myApplication;
    }

    public HostProject getProject() {
        return myProject;
    }

    /** Lines "kind: class" for each created class, in the order of creation. */
    public List<String> getCreated() {
        return myCreated;
    }

    private void run(File projectFolder) throws Exception {
        ApplicationManager.setApplication(myApplication);
        ComponentContainer appContainer = myApplication.getContainer();
        appContainer.registerInstance(Application.class, myApplication);
        appContainer.register(ProjectManager.class, ProjectManager.class);
        appContainer.register(UltimateVerifier.class, UltimateVerifier.class);
        appContainer.registerInstance(com.intellij.util.messages.MessageBus.class, myApplication.getMessageBus());
        appContainer.registerInstance(com.intellij.ide.util.PropertiesComponent.class, com.intellij.ide.util.PropertiesComponent.getInstance());
        appContainer.registerInstance(com.intellij.openapi.keymap.KeymapManager.class, com.intellij.openapi.keymap.KeymapManager.getInstance());

        List<Element> plugins = new ArrayList<>();
        Enumeration<URL> urls = Launcher.class.getClassLoader().getResources("META-INF/plugin.xml");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                plugins.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
            }
        }

        // extension points whose extensions are beans of the point's class, their attributes set as its fields
        Map<String, String> beanClasses = new HashMap<>();
        for (Element plugin : plugins) {
            for (Element point : elements(plugin, "extensionPoints", "extensionPoint")) {
                if (!point.getAttribute("beanClass").isEmpty()) beanClasses.put(point.getAttribute("qualifiedName"), point.getAttribute("beanClass"));
            }
        }

        // registration first, so that constructors may ask for any registered component
        List<String[]> appEntries = new ArrayList<>();
        List<String[]> projectEntries = new ArrayList<>();
        List<String[]> extensionEntries = new ArrayList<>();
        Map<Element, String> beanEntries = new LinkedHashMap<>();
        List<String[]> actionEntries = new ArrayList<>();
        for (Element plugin : plugins) {
            for (Element component : elements(plugin, "application-components", "component")) {
                appEntries.add(new String[]{"application component", text(component, "interface-class"), text(component, "implementation-class")});
            }
            for (Element component : elements(plugin, "project-components", "component")) {
                projectEntries.add(new String[]{"project component", text(component, "interface-class"), text(component, "implementation-class")});
            }
            for (Element extensions : children(plugin, "extensions")) {
                String ns = extensions.getAttribute("defaultExtensionNs");
                if (ns.isEmpty()) ns = extensions.getAttribute("xmlns");
                for (Element extension : children(extensions, null)) {
                    String name = extension.getTagName();
                    if (name.equals("applicationService")) {
                        appEntries.add(new String[]{"application service", extension.getAttribute("serviceInterface"), extension.getAttribute("serviceImplementation")});
                    }
                    else if (name.equals("projectService")) {
                        projectEntries.add(new String[]{"project service", extension.getAttribute("serviceInterface"), extension.getAttribute("serviceImplementation")});
                    }
                    else if (beanClasses.containsKey(ns + "." + name)) {
                        beanEntries.put(extension, ns + "." + name);
                    }
                    else if (name.equals("moduleService")) {
                        // made for each module on its first request
                        String implementation = extension.getAttribute("serviceImplementation");
                        String key = extension.getAttribute("serviceInterface");
                        com.intellij.openapi.module.ModuleServiceManager.register(Class.forName(key.isEmpty() ? implementation : key), Class.forName(implementation));
                        myCreated.add("module service: " + implementation);
                    }
                    else {
                        extensionEntries.add(new String[]{ns + "." + name, extensionClass(extension), extension.getAttribute("fileNames"), extension.getAttribute("language")});
                    }
                }
            }
            for (Element actions : children(plugin, "actions")) collectActions(actions, actionEntries);
        }

        for (String[] entry : appEntries) register(appContainer, entry);
        // Application services are created here at start just like components, whereas the host
        // creates a service only when it is first requested.
        for (String[] entry : appEntries) {
            appContainer.getComponent(Class.forName(entry[1].isEmpty() ? entry[2] : entry[1]));
            myCreated.add(entry[0] + ": " + entry[2]);
        }

        myProject = new HostProject(myApplication, projectFolder);
        ComponentContainer projectContainer = myProject.getContainer();
        projectContainer.registerInstance(Project.class, myProject);
        projectContainer.registerInstance(com.intellij.psi.impl.PsiManagerImpl.class, com.intellij.psi.PsiManager.getInstance(myProject));
        for (String[] entry : projectEntries) register(projectContainer, entry);
        // Project services are made eagerly too; in the host they wait for their first request.
        for (String[] entry : projectEntries) {
            projectContainer.getComponent(Class.forName(entry[1].isEmpty() ? entry[2] : entry[1]));
            myCreated.add(entry[0] + ": " + entry[2]);
        }
        for (String[] entry : extensionEntries) {
            if (!entry[0].equals(PROJECT_CONFIGURABLE)) createExtension(projectContainer, entry);
        }
        for (Map.Entry<Element, String> entry : beanEntries.entrySet()) {
            Element extension = entry.getKey();
            String point = entry.getValue();
            Object bean = Class.forName(beanClasses.get(point)).getDeclaredConstructor().newInstance();
            // Only public fields named exactly like an attribute are set, and always with the raw
            // string; the host maps attributes through the bean's annotations and converts values,
            // so here a field under another name stays unset and a field of a non-string type
            // makes Field.set throw.
            for (java.lang.reflect.Field field : bean.getClass().getFields()) {
                if (extension.hasAttribute(field.getName())) field.set(bean, extension.getAttribute(field.getName()));
            }
            myApplication.getExtensions(point).add(bean);
            // the class a bean names is created when the bean is used; it must be there
            String named = beanClasses.get(point);
            for (String attribute : CLASS_ATTRIBUTES) {
                if (extension.hasAttribute(attribute)) named = Class.forName(extension.getAttribute(attribute)).getName();
            }
            myCreated.add("extension " + point + " (" + beanClasses.get(point) + "): " + named);
        }
        // Module files of an older format are converted by the registered converters before the modules load.
        com.intellij.conversion.ConversionService.convertModules(myProject);
        // Modules are loaded once the extensions are there (their facets are of registered facet types).
        createModuleComponents(plugins, projectContainer);
        // The registered configurators set up the project opened on a folder (its SDK), as the host does for a new
        // one: the stand-in keeps no project roots or SDKs between runs, so each open is such a first one.
        for (Object configurator : myApplication.getExtensions("com.intellij.directoryProjectConfigurator")) {
            ((com.intellij.platform.DirectoryProjectConfigurator) configurator).configureProject(myProject, myProject.getBaseDir(),
                new com.intellij.openapi.util.Ref<>());
        }
        for (String[] entry : actionEntries) {
            Object action = appContainer.create(Class.forName(entry[1]));
            myApplication.getExtensions("actions").add(action);
            // Registered under its id, replacing the action of an earlier start.
            if (!entry[0].isEmpty() && action instanceof com.intellij.openapi.actionSystem.AnAction) {
                com.intellij.openapi.actionSystem.ActionManager.getInstance().unregisterAction(entry[0]);
                com.intellij.openapi.actionSystem.ActionManager.getInstance().registerAction(entry[0], (com.intellij.openapi.actionSystem.AnAction) action);
            }
            myCreated.add("action " + entry[0] + ": " + entry[1]);
        }

        ProjectManager.getInstance().projectOpened(myProject);
        myProject.setOpen(true);
        com.intellij.openapi.startup.StartupManager.getInstance(myProject).projectOpened();
        com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater.getInstance(myProject).initializeProperties();
        for (Object instance : projectContainer.getInstances()) {
            if (instance instanceof ProjectComponent) ((ProjectComponent) instance).projectOpened();
        }
        // The project's settings pages are made once the project is set up, as when its settings are opened.
        for (String[] entry : extensionEntries) {
            if (entry[0].equals(PROJECT_CONFIGURABLE)) createExtension(projectContainer, entry);
        }
    }

    private void createExtension(ComponentContainer projectContainer, String[] entry) throws Exception {
        // Every extension is created at start in the project's container, so its constructor may
        // take the project or its components, and all land in one application-wide list whatever
        // their area; the host creates extensions lazily and gives an application extension no
        // project ones.
        Object extension = projectContainer.create(Class.forName(entry[1]));
        // A file type may also be named by whole file names (Rakefile, Gemfile).
        if (!entry[2].isEmpty()) com.intellij.openapi.fileTypes.FileTypeManager.registerFileNames(extension, entry[2]);
        myApplication.getExtensions(entry[0]).add(extension);
        if (!entry[3].isEmpty()) myApplication.setExtensionLanguage(extension, entry[3]);
        myCreated.add("extension " + entry[0] + ": " + entry[1]);
    }

    private static void register(ComponentContainer container, String[] entry) throws ClassNotFoundException {
        Class<?> implementation = Class.forName(entry[2]);
        container.register(entry[1].isEmpty() ? implementation : Class.forName(entry[1]), implementation);
    }

    private static void collectActions(Element parent, List<String[]> actionEntries) {
        for (Element child : children(parent, null)) {
            // Only actions and groups with a class attribute are created; the host also builds a
            // default group for a group without one and handles add-to-group, reference and
            // separator elements, which are passed over here.
            if ((child.getTagName().equals("action") || child.getTagName().equals("group")) && !child.getAttribute("class").isEmpty()) {
                actionEntries.add(new String[]{child.getAttribute("id"), child.getAttribute("class")});
            }
            if (child.getTagName().equals("group")) collectActions(child, actionEntries);
        }
    }

    private static String extensionClass(Element extension) {
        for (String attribute : CLASS_ATTRIBUTES) {
            if (!extension.getAttribute(attribute).isEmpty()) return extension.getAttribute(attribute);
        }
        String className = text(extension, "className");
        if (className.isEmpty()) throw new IllegalArgumentException("No class for extension <" + extension.getTagName() + ">");
        return className;
    }

    private static List<Element> elements(Element parent, String group, String name) {
        List<Element> result = new ArrayList<>();
        for (Element g : children(parent, group)) result.addAll(children(g, name));
        return result;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || ((Element) node).getTagName().equals(name))) result.add((Element) node);
        }
        return result;
    }

    private static String text(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    /**
     * Creates the <module-components> of each plug-in for every module of the project, handing each
     * constructor parameter the module, the project or the project's component of the parameter's type.
     */
    private void createModuleComponents(List<Element> plugins, ComponentContainer projectContainer) throws Exception {
        for (Element plugin : plugins) {
            for (Element component : elements(plugin, "module-components", "component")) {
                String implementation = text(component, "implementation-class");
                String key = text(component, "interface-class");
                Class<?> implementationClass = Class.forName(implementation);
                for (com.intellij.openapi.module.Module module : com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules()) {
                    if (!(module instanceof com.intellij.openapi.module.impl.ModuleImpl)) continue;
                    // Uses the first declared constructor, whichever it is, while the host picks
                    // the constructor with most parameters it can satisfy.
                    java.lang.reflect.Constructor<?> constructor = implementationClass.getDeclaredConstructors()[0];
                    Class<?>[] types = constructor.getParameterTypes();
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // A parameter type that is neither module nor project and has no component
                        // in the project or application container gets null here; the host would
                        // refuse to create the component.
                        args[i] = types[i].isInstance(module) ? module : types[i].isInstance(myProject) ? myProject : projectContainer.getComponent(types[i]);
                    }
                    constructor.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Class<Object> keyClass = (Class<Object>) Class.forName(key.isEmpty() ? implementation : key);
                    ((com.intellij.openapi.module.impl.ModuleImpl) module).registerComponent(keyClass, constructor.newInstance(args));
                }
                myCreated.add("module component: " + implementation);
            }
        }
    }
}
