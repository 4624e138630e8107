// Stand-in of the host platform: keeps computed values per holder and provider kind, and computes them again
// once a dependency changed: a file or folder of the virtual file system (time stamps, lengths and children),
// or an element's text.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CachedValuesManager {
    private static final Map<Project, CachedValuesManager> ourManagers = new WeakHashMap<>();

    private final Map<Object, Map<Class<?>, Object[]>> myValues = new WeakHashMap<>();

    public static synchronized CachedValuesManager getManager(Project project) {
        return ourManagers.computeIfAbsent(project, p -> new CachedValuesManager());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getCachedValue(Object dataHolder, CachedValueProvider<T> provider) {
        final Map<Class<?>, Object[]> values = myValues.computeIfAbsent(dataHolder, h -> new HashMap<>());
        final Object[] cached = values.get(provider.getClass());
        if (cached != null && stamps((Object[]) cached[1]).equals(cached[2])) {
            return (T) cached[0];
        }
        final CachedValueProvider.Result<T> result = provider.compute();
        final Object[] dependencies = result.getDependencyItems();
        values.put(provider.getClass(), new Object[]{result.getValue(), dependencies, stamps(dependencies)});
        return result.getValue();
    }

    private static List<Object> stamps(Object[] dependencies) {
        final List<Object> stamps = new ArrayList<>();
        for (Object dependency : dependencies) {
            if (dependency instanceof VirtualFile) {
                addStamps((VirtualFile) dependency, stamps);
            }
            else if (dependency instanceof com.intellij.openapi.util.ModificationTracker) {
                stamps.add(((com.intellij.openapi.util.ModificationTracker) dependency).getModificationCount());
            }
            else if (dependency instanceof PsiElement) {
                final PsiElement element = (PsiElement) dependency;
                // The element's own text is its stamp, so edits elsewhere keep the value; for a
                // physical file the platform drops it on any PSI change.
                stamps.add(element.isValid() ? element.getText() : null);
            }
        }
        return stamps;
    }

    private static void addStamps(VirtualFile file, List<Object> stamps) {
        stamps.add(file.getPath());
        stamps.add(file.isValid());
        if (!file.isValid()) return;
        // A folder counts with its whole subtree, walked on each lookup; the platform uses only
        // the file's own modification stamp.
        if (file.isDirectory()) {
            for (VirtualFile child : file.getChildren()) {
                addStamps(child, stamps);
            }
        }
        else {
            stamps.add(file.getTimeStamp());
            stamps.add(file.getLength());
        }
    }

    /** The value kept on the element in its project's manager. */
    public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
        return getManager(element.getProject()).getCachedValue((Object) element, provider);
    }
}
