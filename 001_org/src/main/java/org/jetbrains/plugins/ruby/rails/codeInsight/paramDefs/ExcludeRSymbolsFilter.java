/*
 * Wraps another ParamDef so that Ruby symbols are rejected as argument values. A symbol value gets
 * no completion, no resolution and a warning. Any other value is passed on to the wrapped
 * definition, and its completion items that begin with ':' are removed.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

/**
 * Filter paramdef that forbids usage of RSymbols as paramdef's values
 */
public class ExcludeRSymbolsFilter extends ParamDefBase {
    /**
     * Warning for symbol values; the constructor substitutes the bundle's default message when
     * given null.
     */
    protected String inspectionMessage;
    /**
     * Delegate that handles every non-symbol value.
     */
    protected ParamDef realParamDefRef;

    public ExcludeRSymbolsFilter(ParamDef paramDef,  @Nullable String message) {
        inspectionMessage = message == null ? rBundleMsg("inspection.paramdef.warning.forbidden.rsymbol.usage") : message;
        realParamDefRef = paramDef;
    }

    public ExcludeRSymbolsFilter(ParamDef paramDef) {
        this(paramDef, null);
    }

    @Override
    public Collection<? extends LookupElement> getAllVariants(ParamContext context) {
        if (rSymbol(context)) {
            return null;  // Do not provide variants for rsymbols
        }
        // When the delegate has no variants, this returns an empty list rather than null.
        Collection<? extends LookupElement> result = realParamDefRef.getAllVariants(context);
        //noinspection CollectionDeclaredAsConcreteClass
        ArrayList<LookupElement> realResult = new ArrayList<LookupElement>();
        if (result != null) {
            for (LookupElement el : result) {
                // Filter all rsymbols
                String item = el.getLookupString();
                // Items are recognised as symbols by their leading colon, so every lookup string
                // must be non-empty.
                if (item.charAt(0) != ':') { // Add it
                    realResult.add(el);
                }
            }
        }
        return realResult;
    }

    @Override
    public PsiElement resolveReference(ParamContext context) {
        return rSymbol(context) ? null : realParamDefRef.resolveReference(context);
    }

    @NotNull
    @Override
    public InspectionResult inspectReference(ParamContext context) {
        final InspectionResult result;
        // Symbol values get this wrapper's own warning without consulting the delegate.
        if (rSymbol(context)) {
             result = InspectionResult.createWarningResult(context.getValueElement(), inspectionMessage);
        } else {
            result = realParamDefRef.inspectReference(context);
        }

        return result;
    }

    protected static boolean rSymbol(ParamContext context) {
        return context.getValueElement() instanceof RSymbol;
    }
}
