/*
 * Checks that starting the application creates an instance of every class registered in any
 * META-INF/plugin.xml on the class path, and that a project is open. Launcher.getCreated gives one
 * entry per created class ending in ": " and the class name; joining them with a trailing newline
 * lets each name be matched whole, so a.b.C does not match a.b.CD.
 */
package com.intellij.idea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startCreatesEveryRegisteredClass() throws Exception {
        Launcher launcher = Launcher.start(folder.getRoot());
        String created = String.join("\n", launcher.getCreated()) + "\n";
        // Captures the name after each registration tag or attribute, such as
        // implementationClass="a.b.C" giving a.b.C; allowing $ also matches nested classes.
        Pattern registered = Pattern.compile("(?:implementation-class>|implementationClass=\"|implementation=\"|serviceImplementation=\"|instance=\"|class=\")([\\w.$]+)");
        Enumeration<URL> urls = getClass().getClassLoader().getResources("META-INF/plugin.xml");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                // Each plugin.xml is read as UTF-8 text, and a missing class is reported by its
                // own name as the assertion message.
                Matcher matcher = registered.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) assertTrue(matcher.group(1), created.contains(": " + matcher.group(1) + "\n"));
            }
        }
        assertTrue(launcher.getProject().isOpen());
        launcher.getProject().dispose();
        launcher.getApplication().dispose();
    }
}
