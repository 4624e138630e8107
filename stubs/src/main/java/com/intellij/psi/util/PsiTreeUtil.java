// Stand-in of the host platform: searches up, down and along a PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiTreeUtil {
    private PsiTreeUtil() {
    }

    private static boolean instanceOf(Object o, Class<?>... classes) {
        for (Class<?> c : classes) {
            if (c.isInstance(o)) return true;
        }
        return false;
    }

    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
        return getParentOfType(element, aClass, true);
    }

    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
        if (element == null) return null;
        PsiElement current = strict ? element.getParent() : element;
        while (current != null && !aClass.isInstance(current)) {
            if (current instanceof PsiFile) return null;
            current = current.getParent();
        }
        return (T) current;
    }

    /** Stops with null at an element of one of the stop classes. */
    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict,
                                                           Class<? extends PsiElement>... stopAt) {
        if (element == null) return null;
        PsiElement current = strict ? element.getParent() : element;
        while (current != null && !aClass.isInstance(current)) {
            if (instanceOf(current, stopAt) || current instanceof PsiFile) return null;
            current = current.getParent();
        }
        return (T) current;
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
        if (element == null) return null;
        PsiElement current = element.getParent();
        while (current != null && !instanceOf(current, classes)) {
            if (current instanceof PsiFile) return null;
            current = current.getParent();
        }
        return (T) current;
    }

    public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<? extends T>... classes) {
        if (element != null && instanceOf(element, classes)) {
            @SuppressWarnings("unchecked") final T result = (T) element;
            return result;
        }
        return getParentOfType(element, classes);
    }

    public static <T extends PsiElement> T getStubOrPsiParentOfType(PsiElement element, Class<T> aClass) {
        // Walks PSI parents only; the platform follows stub parents while the element has a stub,
        // without loading the tree.
        return getParentOfType(element, aClass, true);
    }

    public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
        T result = getParentOfType(element, aClass, true);
        T next = result;
        while (next != null) {
            result = next;
            next = getParentOfType(next, aClass, true);
        }
        return result;
    }

    public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
        if (ancestor == null || element == null) return false;
        PsiElement current = strict ? element.getParent() : element;
        while (current != null) {
            if (current == ancestor) return true;
            if (current instanceof PsiFile) return false;
            current = current.getParent();
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
        if (element == null) return null;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) return (T) child;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
        if (element == null) return null;
        final List<T> result = new ArrayList<>();
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) result.add((T) child);
        }
        return result.isEmpty() ? null : result.toArray((T[]) java.lang.reflect.Array.newInstance(aClass, result.size()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
        if (sibling == null) return null;
        for (PsiElement next = sibling.getNextSibling(); next != null; next = next.getNextSibling()) {
            if (aClass.isInstance(next)) return (T) next;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
        if (sibling == null) return null;
        for (PsiElement prev = sibling.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
            if (aClass.isInstance(prev)) return (T) prev;
        }
        return null;
    }

    @SafeVarargs
    public static PsiElement skipSiblingsBackward(PsiElement element, Class<? extends PsiElement>... elementClasses) {
        if (element == null) return null;
        for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
            if (!instanceOf(prev, elementClasses)) return prev;
        }
        return null;
    }

    /** Elements of the classes in the subtree, the root included, in text order. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T>... classes) {
        final List<T> result = new ArrayList<>();
        if (element != null) {
            for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                collect(child, result, classes);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends PsiElement> void collect(PsiElement element, List<T> result, Class<? extends T>[] classes) {
        if (instanceOf(element, classes)) result.add((T) element);
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            collect(child, result, classes);
        }
    }

    public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
        final Collection<T> all = findChildrenOfType(element, aClass);
        return all.isEmpty() ? null : all.iterator().next();
    }

    @SafeVarargs
    public static <T extends PsiElement> Collection<T> collectElementsOfType(PsiElement element, Class<T>... classes) {
        final List<T> result = new ArrayList<>();
        if (element != null) collect(element, result, classes);
        return result;
    }

    public static boolean hasErrorElements(PsiElement element) {
        return !findChildrenOfType(element, PsiErrorElement.class).isEmpty() || element instanceof PsiErrorElement;
    }

    public static PsiElement getDeepestFirst(PsiElement element) {
        PsiElement current = element;
        while (current.getFirstChild() != null) current = current.getFirstChild();
        return current;
    }

    public static PsiElement getDeepestLast(PsiElement element) {
        PsiElement current = element;
        while (current.getLastChild() != null) current = current.getLastChild();
        return current;
    }

    public static PsiElement nextLeaf(PsiElement element) {
        PsiElement current = element;
        while (current != null && current.getNextSibling() == null) {
            if (current instanceof PsiFile) return null;
            current = current.getParent();
        }
        return current == null ? null : getDeepestFirst(current.getNextSibling());
    }

    public static PsiElement nextLeaf(PsiElement element, boolean skipEmptyElements) {
        PsiElement leaf = nextLeaf(element);
        while (skipEmptyElements && leaf != null && leaf.getTextLength() == 0) leaf = nextLeaf(leaf);
        return leaf;
    }

    public static PsiElement prevLeaf(PsiElement element) {
        PsiElement current = element;
        while (current != null && current.getPrevSibling() == null) {
            if (current instanceof PsiFile) return null;
            current = current.getParent();
        }
        return current == null ? null : getDeepestLast(current.getPrevSibling());
    }

    public static PsiElement prevVisibleLeaf(PsiElement element) {
        PsiElement leaf = prevLeaf(element);
        while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf.getTextLength() == 0)) leaf = prevLeaf(leaf);
        return leaf;
    }

    public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
        for (PsiElement parent = element1; parent != null; parent = parent.getParent()) {
            if (isAncestor(parent, element2, false)) return parent;
            if (parent instanceof PsiFile) break;
        }
        return null;
    }

    public static PsiElement findCommonContext(PsiElement element1, PsiElement element2) {
        // This is the same as findCommonParent here; the platform walks getContext chains instead
        // of getParent ones.
        return findCommonParent(element1, element2);
    }
}
