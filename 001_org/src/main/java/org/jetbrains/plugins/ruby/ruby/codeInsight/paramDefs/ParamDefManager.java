/*
 * Keeps a registry from fully qualified method names to parameter definition expressions, plus the
 * set of their unqualified names. Providers under the ParamDefProvider extension point fill it
 * through registerParamDefExpression and registerParamDefCopy. This happens the first time
 * getMethodNames or getParamDefExpression calls ensureInitialized, and those lookups read the maps
 * only after that.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefOr;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;

/**
 * Signatures manager. Definitions are collected from {@link ParamDefProvider} extensions.
 */
public class ParamDefManager {
    /**
     * Names that, in unit test mode, are still combined with an earlier definition instead of
     * replacing it.
     */
    private static final Set<String> unitTestRedefinable = new HashSet<String>();
    /**
     * Application service. All definitions come from ParamDefProvider extensions when the service
     * is first asked for them.
     */
    public static ParamDefManager getInstance() {
        return ServiceManager.getService(ParamDefManager.class);
    }

    private final Map<String, ParamDefExpression> expressions = new HashMap<String, ParamDefExpression>();
    private final Set<String> methodNames = new HashSet<String>();

    /**
     * Read and set only inside the synchronized ensureInitialized, so provider registration runs
     * once per service instance.
     */
    private boolean initialized = false;
    
    static {
        unitTestRedefinable.add("ActiveModel::Validations::ClassMethods::validates");
    }

    public ParamDefManager() {
    }

    private synchronized void ensureInitialized() {
        if (!initialized) {
            // Collect param def components
            for (final ParamDefProvider provider : Extensions.getExtensions(ParamDefProvider.EP_NAME)) {
                provider.registerParamDefs(this);
            }

            initialized = true;
        }
    }

    public Set<String> getMethodNames() {
        ensureInitialized();
        return methodNames;
    }

    /**
     * A repeat registration of one name is combined with the earlier one through ParamDefOr, old
     * first. In unit test mode, a repeat of a name outside unitTestRedefinable logs a warning and
     * replaces the old expression instead.
     */
    public void registerParamDefExpression(final String fullName, final ParamDefExpression expression) {
        methodNames.add(unqualifiedName(fullName));
        ParamDefExpression other = expressions.get(fullName);
        if (other != null) {
            if (ApplicationManager.getApplication().isUnitTestMode() && !unitTestRedefinable.contains(fullName)){
                Logger.getInstance(ParamDefManager.class).warn("Redefining paramdef " +fullName);
                other = null;
            }
        }
        expressions.put(fullName,
                other != null ? new ParamDefOr(other, expression) : expression);
    }

    private static String unqualifiedName(String fullName) {
        // Takes the text after the last colon, so
        // "ActiveModel::Validations::ClassMethods::validates" gives "validates"; a name with no
        // colon is kept whole.
        final int index = fullName.lastIndexOf(":");
        return index != -1 ? fullName.substring(index + 1) : fullName;
    }

    /**
     * Points targetFqn at sourceFqn's expression, replacing rather than combining with any existing
     * targetFqn entry. Dots become "::", so "Foo.bar" is stored as "Foo::bar". If sourceFqn is
     * unregistered, targetFqn maps to null.
     */
    public void registerParamDefCopy(String sourceFqn, String targetFqn) {
        targetFqn = targetFqn.replace(".", "::");
        sourceFqn = sourceFqn.replace(".", "::");

        methodNames.add(unqualifiedName(targetFqn));
        expressions.put(targetFqn, expressions.get(sourceFqn));
    }

    /**
     * Looks up by the symbol's full path; returns null when no definition is registered for it.
     */
    public ParamDefExpression getParamDefExpression(final Symbol symbol) {
        return getParamDefExpression(SymbolUtil.getSymbolFullPath(symbol));
    }

    public ParamDefExpression getParamDefExpression(final String methodName) {
        ensureInitialized();
        return expressions.get(methodName);
    }
}
