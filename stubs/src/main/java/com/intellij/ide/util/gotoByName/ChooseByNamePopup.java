// Stand-in of the host platform: the popup of a "go to" action over a name model, started with a typed text;
// no window is shown here: an element chosen in it goes to the callback it was invoked with.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public class ChooseByNamePopup {
    private static final Map<Project, ChooseByNamePopup> ourActivePopups = new WeakHashMap<>();
    private final Project myProject;
    private final ChooseByNameModel myModel;
    private final PsiElement myContext;
    private final String myText;
    private Consumer<Object> myCallback;

    private ChooseByNamePopup(Project project, ChooseByNameModel model, PsiElement context, String text) {
        myProject = project;
        myModel = model;
        myContext = context;
        myText = text;
    }

    public static ChooseByNamePopup createPopup(Project project, ChooseByNameModel model, PsiElement context,
                                                String predefinedText, boolean mayRequestOpenInCurrentWindow,
                                                int initialIndex) {
        return new ChooseByNamePopup(project, model, context, predefinedText != null ? predefinedText : "");
    }

    /** Opens the popup; the element the user chooses is handed to the callback. */
    public void invoke(Consumer<Object> callback) {
        myCallback = callback;
        synchronized (ourActivePopups) {
            ourActivePopups.put(myProject, this);
        }
    }

    /** The popup opened last in the project. */
    public static ChooseByNamePopup getActivePopup(Project project) {
        synchronized (ourActivePopups) {
            return ourActivePopups.get(project);
        }
    }

    /** Chooses the element as the user would. */
    public void choose(Object element) {
        if (myCallback != null) myCallback.accept(element);
    }
}
