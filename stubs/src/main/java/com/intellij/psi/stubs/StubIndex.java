// Stand-in of the host platform: the stub indexes of a project's files. The files under the project's
// folder whose language keeps stubs are parsed, their stub trees are built and kept per file, and each
// stub's element type tells through an IndexSink the keys it is found under. A file's stubs are built again
// when its time stamp or length changes, or when its text changed through its document or tree.
package com.intellij.psi.stubs;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IStubFileElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class StubIndex {
    private static final StubIndex INSTANCE = new StubIndex();

    /**
     * Entries are held in memory, weakly per project, and nothing is written to disk, unlike the
     * platform's persistent stub indexes.
     */
    private final Map<Project, Map<VirtualFile, FileEntry>> myFiles = new WeakHashMap<>();

    public static StubIndex getInstance() {
        return INSTANCE;
    }

    private static class FileEntry {
        final long stamp;
        final long length;
        final PsiFile file;
        final String contents;
        final PsiFileStubImpl<PsiFile> stubTree;
        final Map<StubIndexKey<?, ?>, Map<Object, List<StubElement>>> keys = new HashMap<>();

        FileEntry(VirtualFile virtualFile, PsiFile file) {
            this.stamp = virtualFile.getTimeStamp();
            this.length = virtualFile.getLength();
            this.file = file;
            this.contents = file.getViewProvider().getContents().toString();
            this.stubTree = StubTreeBuilder.buildStubTree(file);
            index(stubTree);
        }

        private void index(StubElement<?> parent) {
            for (StubElement child : parent.getChildrenStubs()) {
                final StubElement stub = child;
                final IStubElementType type = stub.getStubType();
                if (type != null) {
                    //noinspection unchecked
                    type.indexStub(stub, new IndexSink() {
                        @Override
                        public <Psi extends PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value) {
                            keys.computeIfAbsent(indexKey, k -> new LinkedHashMap<>())
                                .computeIfAbsent(value, v -> new ArrayList<>()).add(stub);
                        }
                    });
                }
                index(child);
            }
        }
    }

    /** The elements found under the name in the index, in the files of the scope. */
    @SuppressWarnings("unchecked")
    public <K, Psi extends PsiElement> Collection<Psi> get(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope) {
        final List<Psi> result = new ArrayList<>();
        for (Map.Entry<VirtualFile, FileEntry> entry : getFiles(project).entrySet()) {
            if (scope != null && !scope.contains(entry.getKey())) continue;
            final Map<Object, List<StubElement>> keys = entry.getValue().keys.get(indexKey);
            final List<StubElement> stubs = keys == null ? null : keys.get(key);
            if (stubs == null) continue;
            for (StubElement stub : stubs) {
                result.add((Psi) stub.getPsi());
            }
        }
        return result;
    }

    /** The names under which the index holds elements in the project's files. */
    @SuppressWarnings("unchecked")
    public <K> Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project) {
        final Set<K> result = new LinkedHashSet<>();
        for (FileEntry entry : getFiles(project).values()) {
            final Map<Object, List<StubElement>> keys = entry.keys.get(indexKey);
            if (keys != null) result.addAll((Collection<K>) keys.keySet());
        }
        return result;
    }

    /** The stub tree of a project file, or null when its language keeps no stubs. */
    public StubElement getStubTree(Project project, VirtualFile file) {
        final FileEntry entry = getFiles(project).get(file);
        return entry == null ? null : entry.stubTree;
    }

    /**
     * Each query here walks the project folder again and rebuilds the stubs of changed files on
     * the spot; files outside that folder, libraries among them, are never indexed, unlike the
     * platform's background index.
     */
    private synchronized Map<VirtualFile, FileEntry> getFiles(Project project) {
        final Map<VirtualFile, FileEntry> old = myFiles.computeIfAbsent(project, p -> new LinkedHashMap<>());
        final Map<VirtualFile, FileEntry> current = new LinkedHashMap<>();
        final VirtualFile baseDir = project.getBaseDir();
        if (baseDir != null) collect(project, baseDir, old, current);
        old.clear();
        old.putAll(current);
        return new LinkedHashMap<>(current);
    }

    private static void collect(Project project, VirtualFile dir, Map<VirtualFile, FileEntry> old, Map<VirtualFile, FileEntry> current) {
        final VirtualFile[] children = dir.getChildren();
        if (children == null) return;
        for (VirtualFile child : children) {
            // Any name starting with a dot is skipped here, folders included, which the platform's
            // index does not do by name alone.
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                collect(project, child, old, current);
                continue;
            }
            final FileEntry entry = old.get(child);
            if (entry != null && entry.stamp == child.getTimeStamp() && entry.length == child.getLength()
                && entry.contents.contentEquals(entry.file.getViewProvider().getContents())) {
                current.put(child, entry);
                continue;
            }
            if (getStubLanguage(child) == null) continue;
            final PsiFile file = PsiManager.getInstance(project).findFile(child);
            if (file != null) current.put(child, new FileEntry(child, file));
        }
    }

    private static Language getStubLanguage(VirtualFile file) {
        final FileType fileType = FileTypeManager.getInstance().getFileTypeByFileName(file.getName());
        if (!(fileType instanceof LanguageFileType)) return null;
        final Language language = ((LanguageFileType) fileType).getLanguage();
        final ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
        return definition != null && definition.getFileNodeType() instanceof IStubFileElementType ? language : null;
    }
}
