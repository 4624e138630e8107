/*
 * Resolves a key node of the RAssocKey kind, written inside a method call, to the named parameter
 * of the called method whose name equals the key content. The key's enclosing hash must be a
 * direct argument of the nearest enclosing call. The call's command is resolved through its own
 * reference, and the resulting method's named arguments are scanned in order. Any failed step
 * yields an empty result rather than an error.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.SymbolPsiResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RAssocKeyReference extends RSymbolOrAssocKeyReference {
    private static final Logger log = Logger.getInstance(RAssocKeyReference.class);

    public RAssocKeyReference(RPsiElement element) {
        super(element);
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        // For a parameter identifier, the answer is whether resolve returns that very node; any
        // other target is left to the superclass check.
        if (element instanceof RIdentifier && ((RIdentifier) element).isParameter()) {
            return resolve() == element;
        }
        return super.isReferenceTo(element);
    }

    @NotNull
    @Override
    protected ResolveResult[] multiResolveInner(boolean incompleteCode) {
        final PsiElement element = getElement();

        // Only RAssocKey elements are resolved by this lookup.
        if (element == null || !(element instanceof RAssocKey)) {
            return ResolveResult.EMPTY_ARRAY;
        }

        RCall call = PsiTreeUtil.getParentOfType(element, RCall.class);
        if (call == null) {
            return ResolveResult.EMPTY_ARRAY;
        }
        List<?> argumentList = call.getArguments();
        // A key whose hash is not itself one of the call's arguments is rejected, for example a
        // hash nested in an array argument, as in foo([{a: 1}]). When no enclosing hash exists,
        // this check is skipped.
        RAssocList assocList = PsiTreeUtil.getParentOfType(element, RAssocList.class);

        if (assocList != null && !argumentList.contains(assocList)) {
            return ResolveResult.EMPTY_ARRAY;
        }

        // The command must carry a reference that resolves to something; otherwise there is no
        // method whose parameters could match.
        PsiReference ref = call.getPsiCommand().getReference();
        if(ref == null) {
            return ResolveResult.EMPTY_ARRAY;
        }
        PsiElement resolvedElement = ref.resolve();
        if(resolvedElement == null) {
            return ResolveResult.EMPTY_ARRAY;
        }

        // Targets that are not Ruby methods give no result and are reported only at debug level.
        if (!(resolvedElement instanceof RMethod)) {
            log.debug("Not a call assoc key. Assoc key to resolve: " + myContent + "; resolved element: " + resolvedElement.getText());
            return ResolveResult.EMPTY_ARRAY;
        }

        RMethod method = (RMethod) resolvedElement;

        // The argument list is viewed as RArgument through an unchecked raw cast. Only named
        // arguments are compared. The first one whose identifier name equals myContent becomes the
        // single result, wrapped in a METHOD_PARAMETER symbol.
        for (RArgument arg : (List<RArgument>) (List) method.getArguments()) {
            if (!(arg instanceof RNamedArgument)) {
                continue;
            }

            final RIdentifier id = arg.getIdentifier();

            if (id != null && myContent.equals(id.getName())) {
                PsiElementSymbol<PsiElement> symbol = new PsiElementSymbol<PsiElement>(id, id.getName(), Type.METHOD_PARAMETER);
                ResolveResult result = new SymbolPsiResolveResult(id, symbol, true);
                return new ResolveResult[]{result};
            }
        }
        return ResolveResult.EMPTY_ARRAY;
    }
}
