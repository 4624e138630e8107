/*
 * Static helpers that locate the plugin's bundled Ruby scripts, read YAML, and build Ruby
 * command-line arguments that turn on synchronous stdout and stderr. The script roots in
 * KNOWN_RUBY_ROOTS are computed once, when the class loads, from where RubyUtil's own classes
 * live, and addScriptBasePathForClass can add more. Script path lookups and script folder lists
 * are derived from those roots.
 */
package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.PathUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.yaml.snakeyaml.Loader;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.nodes.Node;

public class RubyUtil {
    private static final Logger LOG = Logger.getInstance(RubyUtil.class);

    public static final Set<String> KNOWN_RUBY_ROOTS = new HashSet<String>();

    static {
        // From a jar, the plugin home is the jar's grandparent, so a jar at plugin/lib/ruby.jar
        // gives plugin. From a class directory, that directory and its sibling ruby-testing and
        // ruby-coverage-common directories become roots.
        String jar = PathUtil.getJarPathForClass(RubyUtil.class);
        File jarPath = new File(jar);
        LOG.assertTrue(jarPath.exists(), "jar file cannot be null");

        if (jar.endsWith(".jar")) {
            File pluginHome = jarPath.getParentFile().getParentFile();
            KNOWN_RUBY_ROOTS.add(pluginHome.getPath());
        } else {
            KNOWN_RUBY_ROOTS.add(jar);
            KNOWN_RUBY_ROOTS.add(jarPath.getParentFile() + File.separator + "ruby-testing");
            KNOWN_RUBY_ROOTS.add(jarPath.getParentFile() + File.separator + "ruby-coverage-common");
        }
    }

    @NonNls
    public static final String RUBYOPT = "RUBYOPT"; // ruby command line
    private RubyUtil() {
    }

    /**
     * Class lookup returns HashMap for every node, so nodes are built as plain hash maps whatever
     * tag they carry.
     */
    private static final Constructor YAML_CONSTRUCTOR = new Constructor(HashMap.class) {
        protected Class<?> getClassForNode(final Node node) {
            // custom type
            return HashMap.class;
        }
    };

    @Nullable
    public static Map loadYaml(@NotNull final InputStream inputStream) {
        final Loader loader = new Loader(YAML_CONSTRUCTOR);
        // The cast assumes the document's root is a mapping; any other root fails with
        // ClassCastException.
        return (Map)new Yaml(loader).load(inputStream);
    }

    @Nullable
    public static Iterable<Object> loadAllYamlDocs(@NotNull final InputStream inputStream) {
        final Loader loader = new Loader(YAML_CONSTRUCTOR);
        return new Yaml(loader).loadAll(inputStream);
    }

    @NotNull
    public static Set<String> getScriptBasePaths() {
        // This is a read-only view of the live set, so roots added later through
        // addScriptBasePathForClass appear in it.
        return Collections.unmodifiableSet(KNOWN_RUBY_ROOTS);
    }

    @Nullable
    public static String getScriptFullPath(@NotNull String scriptPath) {
        // The roots are tried first, in the set's unspecified order, and then the path as given.
        // When none of them exists, an error is logged and null is returned.
        for (String base : getScriptBasePaths()) {
            final File file = new File(base, scriptPath);
            if (file.exists()) {
                return file.getPath();
            }
        }

        final File file = new File(scriptPath);
        if (file.exists()) {
            return file.getPath();
        }

        LOG.error("Could not find " + scriptPath);
        return null;
    }

    public static List<String> getBuiltinScriptFolders() {
        final ArrayList<String> list = new ArrayList<String>();
        for (String basePath : getScriptBasePaths()) {
            list.add(new File(basePath, "rb/scripts").getPath());
        }
        return list;
    }

    public static void addScriptBasePathForClass(@NotNull Class<?> aClass) {
        final String path = PathUtil.getJarPathForClass(aClass);
        // Only class directories are accepted, and this check runs only when assertions are
        // enabled.
        assert !(path.endsWith(".jar"));
        KNOWN_RUBY_ROOTS.add(path);
    }


    /**
     * Each array is -e followed by a Ruby snippet, and a non-null value from RubyVMOptions
     * replaces the built-in default. The defaults are referenced before their declarations, which
     * works because they are compile-time constant strings.
     */
    @NonNls public static final String[] SYNC_IO_ARGUMENTS = new String[]{
          "-e", RubyVMOptions.getSyncIoArgsProperty() != null ? RubyVMOptions.getSyncIoArgsProperty() :
          RubyUtil.DEFAULT_SYNC_IO_RUN_SCRIPT_ARGUMENTS
    };

    @NonNls public static final String[] SYNC_IO_IRB_WIN_ARGUMENTS = new String[]{
          "-e", RubyVMOptions.getIrbWinSyncIoArgsProperty() != null ? RubyVMOptions.getIrbWinSyncIoArgsProperty() :
          RubyUtil.SYNC_IO_IRB_WIN_HACK
    };

    @NonNls public static final String[] SYNC_IO_TESTUNIT_RUN_CLASS_ARGS = new String[]{
          "-e", RubyVMOptions.getTestUnitClassSyncIoArgsProperty() != null ? RubyVMOptions.getTestUnitClassSyncIoArgsProperty() :
          RubyUtil.DEFAULT_SYNC_IO_ARGUMENTS
    };

    @NonNls
    private final static String DEFAULT_SYNC_IO_ARGUMENTS = "$stdout.sync=true;$stderr.sync=true";
    /**
     * Turns on sync, moves the first argument into $0 and loads it, so running with script.rb a b
     * executes script.rb with an ARGV of a and b.
     */
    @NonNls private final static String DEFAULT_SYNC_IO_RUN_SCRIPT_ARGUMENTS = "$stdout.sync=true;$stderr.sync=true;load($0=ARGV.shift)";

    // Syncs output, then execs the program given as first argument with the remaining arguments
    @NonNls
    protected static final String SYNC_IO_IRB_WIN_HACK = DEFAULT_SYNC_IO_ARGUMENTS + ";exec($0=ARGV.shift,*ARGV)";
}
