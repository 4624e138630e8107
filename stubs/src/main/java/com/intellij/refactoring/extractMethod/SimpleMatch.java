// Stand-in of the host platform: a range of statements written like an extracted fragment, with the parameters it
// names otherwise.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMatch {
    private final PsiElement myStartElement;
    private final PsiElement myEndElement;
    private final Map<String, String> myChangedParameters = new LinkedHashMap<>();

    public SimpleMatch(PsiElement start, PsiElement end) {
        myStartElement = start;
        myEndElement = end;
    }

    public PsiElement getStartElement() {
        return myStartElement;
    }

    public PsiElement getEndElement() {
        return myEndElement;
    }

    /** Parameter name of the fragment to the text the match has in its place. */
    public Map<String, String> getChangedParameters() {
        return myChangedParameters;
    }

    /** False if the parameter already stands for another text in this match. */
    public boolean changeParameter(String parameter, String text) {
        final String present = myChangedParameters.get(parameter);
        if (present != null) return present.equals(text);
        myChangedParameters.put(parameter, text);
        return true;
    }
}
