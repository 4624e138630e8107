// Stand-in of the host platform: the references of a path in an element's text, one per part between separators
// ("a/b/c.js" gives a, b and c.js), each read in the folders its part before resolves to; the first part is read in
// the default contexts the file reference helpers give.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class FileReferenceSet {
    private static final String SEPARATOR = "/";

    private final PsiElement myElement;
    private final int myStartInElement;
    private final PsiReferenceProvider myProvider;
    private final boolean myCaseSensitive;
    private final boolean myEndingSlashNotAllowed;
    private final String myPathString;
    private FileReference[] myReferences;

    public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider,
                            boolean caseSensitive, boolean endingSlashNotAllowed) {
        myPathString = str;
        myElement = element;
        myStartInElement = startInElement;
        myProvider = provider;
        myCaseSensitive = caseSensitive;
        myEndingSlashNotAllowed = endingSlashNotAllowed;
    }

    public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive) {
        this(str, element, startInElement, provider, caseSensitive, true);
    }

    /** The references of the parts; a path ending in the separator gets an empty last part unless that is not allowed. */
    protected FileReference[] reparse() {
        final List<FileReference> references = new ArrayList<>();
        int start = isAbsolutePathReference() ? SEPARATOR.length() : 0;
        int index = 0;
        while (true) {
            final int end = myPathString.indexOf(SEPARATOR, start);
            final int partEnd = end < 0 ? myPathString.length() : end;
            if (end >= 0 || partEnd > start || !myEndingSlashNotAllowed || references.isEmpty()) {
                final TextRange range = new TextRange(myStartInElement + start, myStartInElement + partEnd);
                references.add(createFileReference(range, index++, myPathString.substring(start, partEnd)));
            }
            if (end < 0) break;
            start = end + SEPARATOR.length();
        }
        return references.toArray(new FileReference[0]);
    }

    public FileReference createFileReference(TextRange range, int index, String text) {
        return new FileReference(this, range, index, text);
    }

    public PsiElement getElement() {
        return myElement;
    }

    public int getStartInElement() {
        return myStartInElement;
    }

    public PsiReferenceProvider getProvider() {
        return myProvider;
    }

    public String getPathString() {
        return myPathString;
    }

    public String getSeparatorString() {
        return SEPARATOR;
    }

    public boolean isAbsolutePathReference() {
        return myPathString.startsWith(SEPARATOR);
    }

    public boolean isCaseSensitive() {
        return myCaseSensitive;
    }

    public boolean isEndingSlashNotAllowed() {
        return myEndingSlashNotAllowed;
    }

    public FileReference[] getAllReferences() {
        if (myReferences == null) myReferences = reparse();
        return myReferences;
    }

    public FileReference getLastReference() {
        final FileReference[] references = getAllReferences();
        return references.length == 0 ? null : references[references.length - 1];
    }

    /** What the whole path resolves to, or null. */
    public PsiFileSystemItem resolve() {
        final FileReference last = getLastReference();
        final PsiElement target = last != null ? last.resolve() : null;
        return target instanceof PsiFileSystemItem ? (PsiFileSystemItem) target : null;
    }

    /**
     * Where the first part is read: for an absolute path the roots of the helpers that speak for the file, else
     * their contexts; the file's own folder when no helper speaks for it.
     */
    public Collection<PsiFileSystemItem> getDefaultContexts() {
        final Collection<PsiFileSystemItem> result = new LinkedHashSet<>();
        final PsiFile file = myElement.getContainingFile();
        final PsiFile original = file != null ? file.getOriginalFile() : null;
        final VirtualFile virtualFile = original != null ? original.getVirtualFile() : null;
        if (virtualFile == null) return result;
        final Project project = original.getProject();
        for (FileReferenceHelper helper : FileReferenceHelper.getHelpers()) {
            if (!helper.isMine(project, virtualFile)) continue;
            if (isAbsolutePathReference()) {
                final PsiFileSystemItem root = helper.findRoot(project, virtualFile);
                if (root != null) result.add(root);
                final Module module = ModuleUtilCore.findModuleForFile(virtualFile, project);
                if (module != null) result.addAll(helper.getRoots(module));
            }
            else {
                result.addAll(helper.getContexts(project, virtualFile));
            }
        }
        if (result.isEmpty() && !isAbsolutePathReference() && original.getParent() != null) {
            result.add(original.getParent());
        }
        return result;
    }
}
