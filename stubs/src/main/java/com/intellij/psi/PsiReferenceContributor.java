// Stand-in of the host platform: registers reference providers; registered as psi.referenceContributor extensions.
package com.intellij.psi;

public abstract class PsiReferenceContributor {
    public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
