// Stand-in of the host platform: keeps the state of persistent components (PersistentStateComponent with
// @State) in XML files. The first storage of @State names the file: $APP_CONFIG$ is the options folder,
// $PROJECT_CONFIG_DIR$ and $PROJECT_FILE$ the project's .idea folder (misc.xml). A component's state is one
// <component name="..."> element of its file, written by XmlSerializer. The component container loads the state
// when it creates a component and saves it when it is disposed; a state that cannot be read is logged and skipped.
package com.intellij.idea;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StateStore {
    private static final Logger LOG = Logger.getInstance(StateStore.class);

    /** Reads the component's stored state, if there is one, and hands it to loadState. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(Object component, Object owner) {
        File file = file(component, owner);
        if (file == null || !file.isFile()) return;
        PersistentStateComponent stateComponent = (PersistentStateComponent) component;
        Element element = findComponent(read(file), name(component));
        Object defaultState = stateComponent.getState();
        if (element == null || defaultState == null) return;
        Object state;
        try {
            state = XmlSerializer.deserialize(element, defaultState.getClass());
        }
        catch (RuntimeException e) {
            LOG.warn("Cannot read the state of " + name(component) + " from " + file, e);
            return;
        }
        stateComponent.loadState(state);
    }

    /** Writes the component's current state into its file, keeping the other components there. */
    public static void save(Object component, Object owner) {
        File file = file(component, owner);
        if (file == null) return;
        Object state = ((PersistentStateComponent<?>) component).getState();
        if (state == null) return;
        Element root = file.isFile() ? read(file) : new Element(owner instanceof Project ? "project" : "application");
        Element old = findComponent(root, name(component));
        if (old != null) root.removeContent(old);
        Element element = XmlSerializer.serialize(state);
        element.setName("component");
        element.setAttribute("name", name(component));
        root.addContent(element);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        }
        catch (IOException e) {
            throw new IllegalStateException("Cannot save " + file, e);
        }
    }

    private static String name(Object component) {
        return component.getClass().getAnnotation(State.class).name();
    }

    private static File file(Object component, Object owner) {
        if (!(component instanceof PersistentStateComponent)) return null;
        State state = component.getClass().getAnnotation(State.class);
        if (state == null || state.storages().length == 0) return null;
        String path = state.storages()[0].file();
        if (path.startsWith("$APP_CONFIG$")) return new File(PathManager.getOptionsPath() + path.substring("$APP_CONFIG$".length()));
        if (!(owner instanceof Project)) return null;
        String configDir = ((Project) owner).getBasePath() + "/.idea";
        if (path.startsWith("$PROJECT_CONFIG_DIR$")) return new File(configDir + path.substring("$PROJECT_CONFIG_DIR$".length()));
        if (path.equals("$PROJECT_FILE$")) return new File(configDir, "misc.xml");
        return null;
    }

    private static Element read(File file) {
        try {
            return (Element) new SAXBuilder().build(file).getRootElement().detach();
        }
        catch (JDOMException | IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static Element findComponent(Element root, String name) {
        for (Object child : root.getChildren("component")) {
            if (name.equals(((Element) child).getAttributeValue("name"))) return (Element) child;
        }
        return null;
    }
}
