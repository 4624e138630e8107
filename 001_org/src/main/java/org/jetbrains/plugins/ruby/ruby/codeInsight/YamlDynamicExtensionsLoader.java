/*
 * Reads YAML definition files and registers what they describe with a
 * RubyDynamicExtensionsManager. On construction it walks each builtin script folder recursively
 * and parses every ".yml" file into a map. processDefinitions then reads four top-level sections
 * from that map in a fixed order: dynamic_members, method_types, block_variable_types and
 * class_types. Nested maps are walked recursively, building a "::"-joined scope name from their
 * keys, and method return types are registered under that name with its last "::" turned into ".".
 * Keys containing a space are treated as version keys, which switch the walk to version-dependent
 * return types or to gem dependencies; loadForTests runs the same processing on a YAML string.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.Processor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsTypeUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.OrSymbolTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;

public class YamlDynamicExtensionsLoader {

    private static final Logger log = Logger.getInstance(YamlDynamicExtensionsLoader.class);

    /**
     * Guards loadBuiltinScripts so that a repeated call does nothing; it is set only after every
     * folder has been walked.
     */
    private boolean initialized;
    private final RubyDynamicExtensionsManager manager;


    /**
     * Loading happens eagerly here, so the manager has received all builtin definitions by the
     * time the constructor returns; shared instances come from getInstance through ServiceManager.
     */
    public YamlDynamicExtensionsLoader(final RubyDynamicExtensionsManager manager) {
        this.manager = manager;
        loadBuiltinScripts();
    }

    private void loadBuiltinScripts() {
        if (initialized) {
            return;
        }
        for (String script : RubyUtil.getBuiltinScriptFolders()) {
            final File folder = new File(script);
            // Folders that are missing or are not directories are skipped without any message.
            if (folder.exists() && folder.isDirectory()) {
                FileUtil.processFilesRecursively(folder, new Processor<File>() {
                    public boolean process(File file) {
                        if (file.getName().endsWith(".yml")) {
                            loadYamlFile(file);
                        }
                        // Returning true keeps the recursive walk going, so every file in the tree
                        // is visited regardless of what an earlier file contained.
                        return true;
                    }
                });
            }
        }
        initialized = true;
    }

    public static YamlDynamicExtensionsLoader getInstance() {
        return ServiceManager.getService(YamlDynamicExtensionsLoader.class);
    }

    private void loadYamlFile(final File file) {
        // Null comes back when reading failed (already logged) or when the parser produced no map;
        // such a file adds nothing.
        final Map map = loadYaml(file);
        if (map == null) {
            return;
        }
        processDefinitions(map);
    }


    /**
     * Each add method looks up its own section through getMapValue, which gives null for an absent
     * key, so a file may carry any subset of the four sections.
     */
    private void processDefinitions(final Object yaml) {
        addDynamicMembers(yaml);
        addMethodTypes(yaml);
        addBlockVariableTypes(yaml);
        addDynamicClassTypes(yaml);
    }

    private void addDynamicClassTypes(final Object yaml) {
        // Example: "Foo: :recursive" calls addRecursiveDynamicClassType("Foo"), "Foo: :empty"
        // calls addDynamicClassType("Foo"), and "Foo: Bar" registers a computable that resolves
        // the type named "Bar"; a non-string value is logged and the loop goes on with the next
        // key.
        final Object dynamicTypes = getMapValue(yaml, "class_types");
        if (dynamicTypes instanceof Map) {
            final Map dynamicTypesMap = (Map) dynamicTypes;
            for (Object key : dynamicTypesMap.keySet()) {
                final Object typeDescriptor = dynamicTypesMap.get(key);
                if (typeDescriptor instanceof String) {
                    final String type = typeDescriptor.toString();
                    final String className = key.toString();
                    if (type.equals(":recursive")) { //empty recursive type
                        manager.addRecursiveDynamicClassType(className);
                    }
                    else if (type.equals(":empty")) {   //empty type
                        manager.addDynamicClassType(className);
                    }
                    else {
                        manager.addDynamicClassType(className, RTypeUtil.createTypeByNameComputable(type));
                    }
                }
                else {
                    log.error("unsupported dynamic class type: " + (typeDescriptor != null ? typeDescriptor.getClass() : null));
                }
            }
        }
    }

    private void addBlockVariableTypes(final Object yaml) {
        // Each entry maps a key string to a type-name string, and both are passed to the manager
        // unchanged.
        final Object dynamicTypes = getMapValue(yaml, "block_variable_types");
        if (dynamicTypes instanceof Map) {
            final Map dynamicTypesMap = (Map) dynamicTypes;
            for (Object key : dynamicTypesMap.keySet()) {
                final Object typeDescriptor = dynamicTypesMap.get(key);
                if (typeDescriptor instanceof String) {
                    manager.addBlockVariableType(key.toString(), typeDescriptor.toString());
                }
                else {
                    log.error("unsupported block variable type: " + (typeDescriptor != null ? typeDescriptor.getClass() : null));
                }
            }
        }
    }

    private void addMethodTypes(final Object yaml) {
        final Object methodReturnTypes = getMapValue(yaml, "method_types");
        // The root scope is the empty string, so first-level keys become scope names without a
        // leading "::".
        if (methodReturnTypes == null) {
            return;
        }
        addMethodReturnTypes(methodReturnTypes, "");
    }

    /**
     * Dispatches on the shape of the YAML node. A string is the type for the method named by
     * scopeName, a list is a union of types, and a map is either a version table or a further
     * level of names. Example: {Array: {"[]": ":same_as_receiver_instance"}} recurses with scope
     * "Array", then "Array::[]", and registers the receiver-instance computable under "Array.[]".
     */
    private void addMethodReturnTypes(final Object methodReturnTypes, final String scopeName) {
        if (methodReturnTypes instanceof String) {
            final String type = methodReturnTypes.toString();
            if (type.equals(":same_as_receiver")) {
                manager.addImplicitMethodReturnComputableType(replaceLastScopeSeparator(scopeName), RTypeUtil.createReceiverTypeComputable());
            }
            else if (type.equals(":same_as_receiver_instance")) {
                manager.addImplicitMethodReturnComputableType(replaceLastScopeSeparator(scopeName), RTypeUtil.createReceiverInstanceTypeComputable());
            }
            else {
                manager.addImplicitMethodReturnComputableType(replaceLastScopeSeparator(scopeName), RTypeUtil.createTypeByNameComputable(type));
            }
        }
        else if (methodReturnTypes instanceof List) {
            addOrReturnTypes((List) methodReturnTypes, scopeName);
        }
        else if (methodReturnTypes instanceof Map) {
            //rails version keys
            if (hasRailsVersionKeys(methodReturnTypes)) {
                final RailsTypeUtil.RailsVersionDependentTypeComputable computable = createRailsVersionComputable((Map) methodReturnTypes);
                manager.addImplicitMethodReturnComputableType(replaceLastScopeSeparator(scopeName), computable);
            }
            else {
                for (Object key : ((Map) methodReturnTypes).keySet()) {
                    final String methodName = key.toString();
                    final Object value = getMapValue(methodReturnTypes, methodName);
                    // A "variants" key with a list gives alternative return types for the current
                    // scope itself, not a nested method name.
                    if ("variants".equals(methodName) && value instanceof List) {  //list of alternative types
                        addOrReturnTypes((List) value, scopeName);
                    }
                    else { //some kind of non-rails hash
                        // The separator is added only below the root, so key "Foo" at the root
                        // gives scope "Foo" and key "bar" beneath it gives "Foo::bar".
                        final String nextScope = scopeName + (scopeName.length() > 0 ? "::" : "") + methodName;
                        addMethodReturnTypes(value, nextScope);
                    }
                }
            }
        }
        else {
            // Other node types, such as numbers or a null value, are logged and nothing is
            // registered for this scope.
            log.error("unsupported method return type: " + (methodReturnTypes != null ? methodReturnTypes.getClass() : null));
        }
    }

    //converts Array::[] into Array.[]
    private static String replaceLastScopeSeparator(final String scopeName) {
        // lastIndexOf ensures only the final separator changes, for example "A::B::c" becomes
        // "A::B.c".
        final int position = scopeName.lastIndexOf("::");
        return StringUtil.replaceSubstring(scopeName, new TextRange(position, position + 2), ".");
    }

    /**
     * Exactly five version keys are read; any other key in the map is ignored, and each value is
     * turned into text with toString.
     */
    private static RailsTypeUtil.RailsVersionDependentTypeComputable createRailsVersionComputable(final Map methodReturnTypes) {
        final Object rails22 = getMapValue(methodReturnTypes, "rails 2.2");
        final String rails22Computable = rails22 != null ? rails22.toString() : null;
        final Object rails23 = getMapValue(methodReturnTypes, "rails 2.3");
        final String rails23Computable = rails23 != null ? rails23.toString() : null;
        final Object rails30 = getMapValue(methodReturnTypes, "rails 3.0");
        final String rails30Computable = rails30 != null ? rails30.toString() : null;
        final Object rails31 = getMapValue(methodReturnTypes, "rails 3.1");
        final String rails31Computable = rails31 != null ? rails31.toString() : null;
        final Object rails42 = getMapValue(methodReturnTypes, "rails 4.2");
        final String rails42Computable = rails42 != null ? rails42.toString() : null;
        //strict bubbling
        final String correctedRails22Computable = rails22Computable != null ? rails22Computable : rails23Computable;
        final String correctedRails23Computable = rails23Computable != null ? rails23Computable : correctedRails22Computable;
        final String correctedRails30Computable = rails30Computable != null ? rails30Computable : correctedRails23Computable;
        final String correctedRails31Computable = rails31Computable != null ? rails31Computable : correctedRails30Computable;
        final String correctedRails42Computable = rails42Computable != null ? rails42Computable : correctedRails31Computable;
        return new RailsTypeUtil.RailsVersionDependentTypeComputable(correctedRails22Computable,
                correctedRails23Computable, correctedRails30Computable, correctedRails31Computable,
                correctedRails42Computable);
    }

    private void addOrReturnTypes(final List methodReturnTypes, final String scopeName) {
        // The first entry is removed from the parsed list itself and becomes the left operand, so
        // the list must hold at least one entry. The remaining entries are folded in from the
        // left, so [A, B, C] becomes Or(Or(A, B), C).
        RSymbolBasedTypeComputable returnType = RTypeUtil.createTypeByNameComputable(methodReturnTypes.remove(0).toString());
        for (Object next : methodReturnTypes) {
            final RSymbolBasedTypeComputable computable = RTypeUtil.createTypeByNameComputable(next.toString());
            returnType = new OrSymbolTypeComputable(returnType, computable);
        }
        manager.addImplicitMethodReturnComputableType(replaceLastScopeSeparator(scopeName), returnType);
    }

    private void addDynamicMembers(final Object yaml) {
        final Object dynamicMembers = getMapValue(yaml, "dynamic_members");
        if (dynamicMembers == null) {
            return;
        }
        // At the root the scope is empty and no gem dependency applies; a dependency is set only
        // by a version key further down.
        registerMembers(dynamicMembers, "", null);
    }


    /**
     * A map holding any of the four member keys is a leaf: its lists are registered for scopeName
     * and its other keys are ignored. Otherwise the keys are nested class names joined with "::".
     * If some key contains a space, each such key is parsed into a gem dependency that applies to
     * its value at the same scope, while keys without a space still nest as class names. Non-map
     * values register nothing.
     */
    private void registerMembers(final Object dynamicMembers, final String scopeName, @Nullable final GemDependency dependency) {
        if (dynamicMembers instanceof Map) {
            final Object instanceMethods = getMapValue(dynamicMembers, "instance_methods");
            final Object classMethods = getMapValue(dynamicMembers, "class_methods");
            final Object fieldReader = getMapValue(dynamicMembers, "attr_reader");
            final Object fieldWriter = getMapValue(dynamicMembers, "attr_writer");
            if (instanceMethods != null || classMethods != null || fieldReader != null || fieldWriter != null) {
                registerMethodsOfType(scopeName, instanceMethods, Type.INSTANCE_METHOD, dependency);
                registerMethodsOfType(scopeName, classMethods, Type.CLASS_METHOD, dependency);
                registerMethodsOfType(scopeName, fieldReader, Type.FIELD_READER, dependency);
                registerMethodsOfType(scopeName, fieldWriter, Type.FIELD_WRITER, dependency);
            }
            else {
                //gem version keys
                if (hasRailsVersionKeys(dynamicMembers)) {
                    for (Object key : ((Map) dynamicMembers).keySet()) {
                        final Object value = getMapValue(dynamicMembers, key.toString());
                        // A key without a space beside the version keys is still a nested class name.
                        if (!key.toString().contains(" ")) {
                            registerMembers(value, scopeName + (scopeName.length() > 0 ? "::" : "") + key, dependency);
                            continue;
                        }
                        final GemDependency nextDependency = parseGemDependency(key);
                        registerMembers(value, scopeName, nextDependency);
                    }
                }
                else {
                    for (Object key : ((Map) dynamicMembers).keySet()) {
                        final String className = key.toString();
                        final Object value = getMapValue(dynamicMembers, className);
                        final String nextScope = scopeName + (scopeName.length() > 0 ? "::" : "") + className;
                        registerMembers(value, nextScope, dependency);
                    }
                }
            }
        }
    }

    @Nullable
    private static GemDependency parseGemDependency(final Object key) {
        // The split uses limit 2 on the first run of whitespace, so everything after the name
        // stays in the second part, for example "rails >= 3.0" gives "rails" and ">= 3.0".
        final String[] split = key.toString().split("\\s+", 2);
        return GemDependency.create(split[0], split[1]);
    }

    /**
     * A null value, which is what an absent member key gives, matches neither branch and registers
     * nothing.
     */
    private void registerMethodsOfType(final String scopeName,
                                       final Object methods,
                                       final Type type,
                                       final GemDependency dependency) {
        if (methods instanceof String) {
            // The names are comma-separated with optional whitespace after each comma, so "find,
            // save,destroy" gives three names; no resolve target is attached in this form.
            final String[] names = methods.toString().split(",\\s*");
            manager.registerDynamicMethods(scopeName, type, null, dependency, names);
        }
        else if (methods instanceof Map) { //hash with target
            final Object list = getMapValue(methods, "methods");
            final Object target = getMapValue(methods, "target");
            // The shared-target form needs both "methods" and "target". Otherwise each key is
            // taken as one method name, and its value is converted into that method's own target.
            if (list != null && target != null) {
                final String[] names = list.toString().split(",\\s*");
                manager.registerDynamicMethods(scopeName, type, toResolveTarget(target), dependency, names);
            }
            else {  //transparent hash without special fields methods/target
                for (Object key : ((Map) methods).keySet()) {
                    final String[] value = new String[] { key.toString() };
                    manager.registerDynamicMethods(scopeName, type, toResolveTarget(getMapValue(methods, key.toString())), dependency, value);
                }
            }
        }
    }

    /**
     * Only a string can describe a target. Any other value is logged, and the null returned here
     * is passed on to the manager as the target.
     */
    private static ResolveTargetDescriptor toResolveTarget(final Object value) {
        if (value instanceof String) {
            return new ResolveTargetDescriptor(value.toString());
        }
        log.error("target is not supported " + value);
        return null;
    }

    /**
     * Any String key that contains a space counts; registerMembers uses the same test for gem
     * version keys.
     */
    private static boolean hasRailsVersionKeys(final Object map) {
        if (map instanceof Map) {
            for (Object key : ((Map)map).keySet()) {
                if (key instanceof String && key.toString().contains(" ")) {  //rails version has a shape 'rails 3.1'
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The finally block closes the stream even when parsing throws; an IOException is logged and
     * the method returns null.
     */
    private static Map loadYaml(final File file) {
        try {
            final FileInputStream is = new FileInputStream(file);
            try {
                return RubyUtil.loadYaml(is);
            }
            finally {
                is.close();
            }
        }
        catch (IOException e) {
            log.error(e);
        }
        return null;
    }

    /**
     * Follows the same route as a builtin file but parses a UTF-8 encoding of the given text, and
     * it does not read or change initialized.
     */
    public void loadForTests(final String yaml) {
        Map map = null;
        try {
            final ByteArrayInputStream is = new ByteArrayInputStream(yaml.getBytes(CharsetToolkit.UTF8_CHARSET));
            try {
                map = RubyUtil.loadYaml(is);
            }
            finally {
                is.close();
            }
        }
        catch (IOException e) {
            log.error(e);
        }
        if (map == null) {
            return;
        }
        processDefinitions(map);
    }

    @Nullable
    private static Object getMapValue(final Object map, final String key) {
        // Any node that is not a map, such as a string, a list or null, yields null, so callers
        // can probe any YAML value without checking its type first.
        return map instanceof Map ? ((Map) map).get(key) : null;
    }
}
