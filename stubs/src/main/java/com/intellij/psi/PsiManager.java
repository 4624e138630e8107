// Stand-in of the host platform: the PSI of a project; one per project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiManager {
    private static final Map<Project, PsiManager> ourManagers = new WeakHashMap<>();

    private final Project myProject;

    protected PsiManager(Project project) {
        myProject = project;
    }

    private final java.util.List<PsiTreeChangeListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static synchronized PsiManager getInstance(Project project) {
        return ourManagers.computeIfAbsent(project, com.intellij.psi.impl.PsiManagerImpl::new);
    }

    public Project getProject() {
        return myProject;
    }

    public void addPsiTreeChangeListener(PsiTreeChangeListener listener) {
        myListeners.add(listener);
    }

    /** The listener hears changes until the parent is disposed. */
    public void addPsiTreeChangeListener(PsiTreeChangeListener listener, com.intellij.openapi.Disposable parentDisposable) {
        myListeners.add(listener);
        com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
    }

    public void removePsiTreeChangeListener(PsiTreeChangeListener listener) {
        myListeners.remove(listener);
    }

    /** Tells the listeners that a child was added, removed or replaced; called by the tree. */
    public void fireChildChanged(PsiElement parent, PsiElement oldChild, PsiElement newChild) {
        if (myListeners.isEmpty()) return;
        final com.intellij.psi.impl.PsiTreeChangeEventImpl event = new com.intellij.psi.impl.PsiTreeChangeEventImpl();
        event.setParent(parent);
        event.setFile(parent == null ? null : parent.getContainingFile());
        event.setOldChild(oldChild);
        event.setNewChild(newChild);
        event.setChild(newChild != null ? newChild : oldChild);
        for (PsiTreeChangeListener listener : myListeners) {
            if (oldChild == null) listener.childAdded(event);
            else if (newChild == null) listener.childRemoved(event);
            else listener.childReplaced(event);
            listener.childrenChanged(event);
        }
    }

    public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
        return element1 == element2 || (element1 != null && element1.isEquivalentTo(element2));
    }

    private final Map<com.intellij.openapi.vfs.VirtualFile, Object[]> myFiles = new java.util.HashMap<>();

    /**
     * The PSI of a file of a language, made from its text; the same one while the file's time stamp and length
     * stay, a new one after it changed on disk. A text file of a type without a language is plain text. Null for
     * a folder, a missing file, or a binary one.
     */
    public synchronized PsiFile findFile(com.intellij.openapi.vfs.VirtualFile file) {
        if (file == null || file.isDirectory() || !file.exists()) return null;
        final Object[] entry = myFiles.get(file);
        if (entry != null && isMadeOf(entry, file)) {
            return (PsiFile) entry[2];
        }
        final com.intellij.openapi.fileTypes.FileType fileType =
            com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFile(file);
        if (!(fileType instanceof com.intellij.openapi.fileTypes.LanguageFileType) && fileType.isBinary()) return null;
        final com.intellij.lang.Language language = fileType instanceof com.intellij.openapi.fileTypes.LanguageFileType
            ? ((com.intellij.openapi.fileTypes.LanguageFileType) fileType).getLanguage() : com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE;
        final String text;
        try {
            text = com.intellij.openapi.vfs.VfsUtilCore.loadText(file);
        }
        catch (java.io.IOException e) {
            return null;
        }
        final PsiFile psiFile = new SingleRootFileViewProvider(myProject, file, language, text).getPsi(language);
        if (psiFile != null) myFiles.put(file, new Object[]{file.getTimeStamp(), file.getLength(), psiFile});
        return psiFile;
    }

    /** Whether the PSI entry (time stamp, length, PSI) was made of the file as it is on disk now. */
    private static boolean isMadeOf(Object[] entry, com.intellij.openapi.vfs.VirtualFile file) {
        return (Long) entry[0] == file.getTimeStamp() && (Long) entry[1] == file.getLength();
    }

    /**
     * Writes the text of each file (in the folder, for a folder; each, for null) whose PSI holds a text other than the
     * file's, the PSI having been made of the file as it is on disk; the file keeps its PSI.
     */
    public synchronized void saveFiles(com.intellij.openapi.vfs.VirtualFile folder) {
        for (Map.Entry<com.intellij.openapi.vfs.VirtualFile, Object[]> entry : myFiles.entrySet()) {
            final com.intellij.openapi.vfs.VirtualFile file = entry.getKey();
            final Object[] made = entry.getValue();
            if (folder != null && !com.intellij.openapi.vfs.VfsUtilCore.isAncestor(folder, file, true)) continue;
            if (!file.exists() || !isMadeOf(made, file)) continue;
            final String text = ((PsiFile) made[2]).getViewProvider().getContents().toString();
            try {
                if (text.equals(com.intellij.openapi.vfs.VfsUtilCore.loadText(file))) continue;
                com.intellij.openapi.vfs.VfsUtil.saveText(file, text);
            }
            catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot save " + file.getPath(), e);
            }
            entry.setValue(new Object[]{file.getTimeStamp(), file.getLength(), made[2]});
        }
    }

    /** The folder as an element; null for a file or nothing. */
    public com.intellij.psi.PsiDirectory findDirectory(com.intellij.openapi.vfs.VirtualFile file) {
        return file == null || !file.isDirectory() || !file.isValid() ? null : new com.intellij.psi.impl.file.PsiDirectoryImpl(this, file);
    }

    /** Whether the element's file lies in the content of the project (not in a library or elsewhere). */
    public boolean isInProject(PsiElement element) {
        final PsiFile file = element == null ? null : element.getContainingFile();
        final com.intellij.openapi.vfs.VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        return virtualFile != null
               && com.intellij.openapi.roots.ProjectRootManager.getInstance(myProject).getFileIndex().isInContent(virtualFile);
    }

    /** Forgets the trees made for the files (for null, for every file), so findFile parses them anew. */
    public synchronized void forgetFiles(java.util.Collection<com.intellij.openapi.vfs.VirtualFile> files) {
        if (files == null) myFiles.clear();
        else myFiles.keySet().removeAll(files);
    }

    /** The view provider of the file's PSI; null where the file has none. */
    public FileViewProvider findViewProvider(com.intellij.openapi.vfs.VirtualFile file) {
        final PsiFile psiFile = findFile(file);
        return psiFile == null ? null : psiFile.getViewProvider();
    }
}
