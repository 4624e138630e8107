/*
 * Tracks modifications to Ruby PSI for a project and passes change notifications on to registered
 * watchers. Only tree-change events from RFile trees reach the base modification tracker.
 * Out-of-code-block modifications are reported to the out-of-code-block watchers first.
 * Element-scoped watchers are held as (element, watcher) pairs and served by one PSI tree
 * listener, which is registered lazily on the first addChangeWatcher call. isInsideCodeBlock walks
 * up from an element to decide whether a spot lies inside a code block.
 */
package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.PsiTreeChangeListener;
import com.intellij.psi.impl.AbstractModificationTracker;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.PsiTreeChangeEventImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.HashSet;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class RubyPsiManager extends AbstractModificationTracker implements ProjectComponent {
    protected Project myProject;
    /**
     * Being a set, registering the same element and watcher pair twice keeps one entry; a null
     * element means the watcher hears every change.
     */
    private final HashSet<Pair<PsiElement, ChangesWatcher>> watchers = new HashSet<Pair<PsiElement, ChangesWatcher>>();
    private final ArrayList<ChangesWatcher> outOfCodeBlockWatchers = new ArrayList<ChangesWatcher>();
    /**
     * Null until the first addChangeWatcher call, then created once so that all element-scoped
     * watchers share a single listener.
     */
    private PsiTreeChangeListener psiTreeChangeListener;
    private final TypeInferenceContext typeInferenceContext;

    public RubyPsiManager(@NotNull Project project, @NotNull PsiManagerImpl psiManager) {
        super(psiManager);
        myProject = project;
        typeInferenceContext = new TypeInferenceContext(project);
    }

    public void projectOpened() {
    }

    public void projectClosed() {
    }

    @NotNull
    public String getComponentName() {
        return "RubyPsiManager";
    }

    public void initComponent() {
        // Hands setup of modification tracking to the base class.
        initTracker();
    }

    public void disposeComponent() {
    }

    public TypeInferenceContext getTypeInferenceContext() {
        return typeInferenceContext;
    }

    public static RubyPsiManager getInstance(@NotNull Project project) {
        return project.getComponent(RubyPsiManager.class);
    }

    /**
     * With a null element the watcher fires for changes anywhere; otherwise it fires only when the
     * changed parent lies within that element. The listener is registered with the project as its
     * parent disposable, so it is removed when the project is disposed.
     */
    public void addChangeWatcher(@Nullable PsiElement psiElement, @NotNull ChangesWatcher runnable) {
        watchers.add(Pair.create(psiElement, runnable));

        if (psiTreeChangeListener == null) {
            psiTreeChangeListener = new MyTreeChangeListener();
            getPsiManager().addPsiTreeChangeListener(psiTreeChangeListener, myProject);
        }
    }

    public void addOutOfCodeBlockChangeWatcher(@NotNull ChangesWatcher runnable) {
        outOfCodeBlockWatchers.add(runnable);
    }

    /**
     * File system items count as outside a code block, while null or parentless elements count as
     * inside; anything else is decided by the upward walk, which starts with the element itself.
     */
    public boolean isInsideCodeBlock(PsiElement element) {
        if (element instanceof PsiFileSystemItem) {
            return false;
        }

        if (element == null || element.getParent() == null) {
            return true;
        }
        return isInsideCodeBlock(element, element.getParent());
    }

    /**
     * Walks from child toward the root and stops at the first decisive node. Class, module and
     * name nodes, and calls with a known call type, mean outside. A file, directory or null means
     * inside. A code block defers to its block call's call type, or to inside when it has none.
     * Under a method, an element in the argument list or the method name yields false, and one in
     * the body yields true. The element argument serves only as the walk's working variable.
     */
    private static boolean isInsideCodeBlock(PsiElement child, PsiElement element) {
        while (true) {
            if (child instanceof RClass || child instanceof RModule || child instanceof RName) {
                return false;
            } else if (child instanceof PsiFile || child instanceof PsiDirectory || child == null) {
                return true;
            } else if (child instanceof RCall && (((RCall) child).getCallType() != RubyCallType.UNKNOWN)) {
                return false;
            } else if (child instanceof RCodeBlock) {
                final RBlockCall blockCall = ((RCodeBlock) child).getBlockCall();
                final RPossibleCall call = blockCall != null ? blockCall.getCall() : null;
                return call instanceof RCall ? ((RCall) call).getCallType().isClosureStatementsInsideCodeBlock() : true;
            }

            element = child.getParent();
            if (element instanceof RMethod) {
                final RMethod method = (RMethod) element;

                if (child == method.getArgumentList()) {
                    return false;
                }
                if (child == method.getMethodName()) {
                    return false;
                }

                return true;
            }

            child = element;
        }
    }

    /**
     * Events from non-Ruby files are dropped here, so they never count as Ruby modifications.
     */
    public void treeChanged(@NotNull PsiTreeChangeEventImpl event) {
        if (!(event.getFile() instanceof RFile)) {
            return;
        }
        super.treeChanged(event);
    }

    /**
     * Watchers receive the changed parent before the base class handles the modification.
     */
    protected void processOutOfCodeBlockModification(PsiTreeChangeEventImpl event) {
        for (ChangesWatcher watch : outOfCodeBlockWatchers) {
            watch.onChange(event.getParent());
        }
        super.processOutOfCodeBlockModification(event);
    }

    private class MyTreeChangeListener extends PsiTreeChangeAdapter {
        public void childAdded(@NotNull PsiTreeChangeEvent event) {
            notifyWatchers(event.getParent());
        }

        public void childRemoved(@NotNull PsiTreeChangeEvent event) {
            notifyWatchers(event.getParent());
        }

        public void childReplaced(@NotNull PsiTreeChangeEvent event) {
            notifyWatchers(event.getParent());
        }

        public void childrenChanged(@NotNull PsiTreeChangeEvent event) {
            notifyWatchers(event.getParent());
        }

        public void childMoved(@NotNull PsiTreeChangeEvent event) {
            // A move changes two parents, so watchers under either subtree are notified.
            notifyWatchers(event.getOldParent());
            notifyWatchers(event.getNewParent());
        }

        /**
         * Only file or directory renames are forwarded; other property changes are ignored.
         */
        public void propertyChanged(@NotNull PsiTreeChangeEvent event) {
            final String propertyName = event.getPropertyName();
            final PsiElement element = event.getElement();
            if (propertyName.equals(PsiTreeChangeEvent.PROP_FILE_NAME) || propertyName.equals(PsiTreeChangeEvent.PROP_DIRECTORY_NAME)) {
                if (element instanceof PsiFileSystemItem) {
                    notifyWatchers(event.getParent());
                }
            }
        }

        private void notifyWatchers(final PsiElement parent) {
            for (Pair<PsiElement, ChangesWatcher> pair : watchers) {
                // With strict set to false, isAncestor also matches when the changed parent is the
                // watched element itself.
                if (pair.first == null || PsiTreeUtil.isAncestor(pair.first, parent, false)) {
                    pair.second.onChange(parent);
                }
            }
        }
    }

    public interface ChangesWatcher {
        void onChange(PsiElement element);
    }
}
