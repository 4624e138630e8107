// Stand-in of the host platform: the references that registered providers give for an element. The providers are
// those the psi.referenceContributor extensions of the application register, asked once per application.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

import java.util.Map;
import java.util.WeakHashMap;

public class ReferenceProvidersRegistry {
    private static final Map<Application, PsiReferenceRegistrar> ourRegistrars = new WeakHashMap<>();

    private ReferenceProvidersRegistry() {
    }

    public static PsiReference[] getReferencesFromProviders(PsiElement context, Class<?> clazz) {
        final Application application = ApplicationManager.getApplication();
        if (!(application instanceof HostApplication)) return PsiReference.EMPTY_ARRAY;
        PsiReferenceRegistrar registrar;
        synchronized (ourRegistrars) {
            registrar = ourRegistrars.get(application);
            if (registrar == null) {
                registrar = new PsiReferenceRegistrar();
                // One registrar serves every language, whereas the host keeps a registrar per
                // language and asks only contributors registered for the element's language.
                for (Object contributor : ((HostApplication) application).getExtensions("com.intellij.psi.referenceContributor")) {
                    if (contributor instanceof PsiReferenceContributor) ((PsiReferenceContributor) contributor).registerReferenceProviders(registrar);
                }
                ourRegistrars.put(application, registrar);
            }
        }
        return registrar.getReferences(context);
    }

    public static PsiReference[] getReferencesFromProviders(PsiElement context) {
        return getReferencesFromProviders(context, PsiReference.class);
    }
}
