// Stand-in of the host platform: the code of other languages that language injectors (extension languageInjector)
// put into parts of host elements, as PSI files of their own that know their host.
package com.intellij.lang.injection;

import com.intellij.idea.HostApplication;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.ArrayList;
import java.util.List;

public class InjectedLanguageManager {
    private static final Key<PsiLanguageInjectionHost> INJECTION_HOST = Key.create("INJECTION_HOST");

    private final Project myProject;

    private InjectedLanguageManager(Project project) {
        myProject = project;
    }

    public static InjectedLanguageManager getInstance(Project project) {
        return new InjectedLanguageManager(project);
    }

    /** The injected files of the host, each with its range in the host's text; empty if nothing is injected. */
    public List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(PsiElement host) {
        final List<Pair<PsiElement, TextRange>> result = new ArrayList<>();
        if (!(host instanceof PsiLanguageInjectionHost)) return result;
        final PsiLanguageInjectionHost injectionHost = (PsiLanguageInjectionHost) host;
        for (Object each : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.languageInjector")) {
            ((LanguageInjector) each).getLanguagesToInject(injectionHost, (Language language, TextRange range, String prefix, String suffix) -> {
                final String text = (prefix == null ? "" : prefix) + range.substring(host.getText()) + (suffix == null ? "" : suffix);
                final PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText("injected." + language.getID(), language, text);
                if (file == null) return;
                file.putUserData(INJECTION_HOST, injectionHost);
                result.add(Pair.create(file, range));
            });
        }
        return result;
    }

    /** The host of the injected file the element is in; null for an element that was not injected. */
    public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
        final PsiFile file = element.getContainingFile();
        return file == null ? null : file.getUserData(INJECTION_HOST);
    }
}
