/*
 * Provides the base for project-view nodes that show a directory, keyed by a NodeId built from the
 * directory's PsiDirectory and an optional marker. Under a read action, getChildrenImpl scans the
 * directory with RubyVirtualFileScanner and drops invalid entries and those rejected by
 * skipFileOrDir. Each subdirectory becomes a node from the subclass's createFolderNode. Each Ruby
 * file contributes one node per top-level class other than RObjectClass, and other files become
 * FileNode entries. Subclasses tune the result through skipFileOrDir, getChildrenForDirectory,
 * getFolderIcon and getFolderPresentableName, and skipFileOrDir also governs containsImpl.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public abstract class AbstractFolderNode extends AbstractRailsPsiNodeDescriptor {

    protected AbstractFolderNode(@NotNull Module module, @NotNull VirtualFile directory, @Nullable String customMarker, ViewSettings viewSettings) {
        // The directory must resolve to a PsiDirectory; createNodeId asserts this, so an
        // unresolvable directory fails when assertions are enabled.
        this(module, viewSettings, createNodeId(module, directory, customMarker));
    }
    
    protected AbstractFolderNode(@NotNull Module module, @Nullable ViewSettings viewSettings, @NotNull NodeId customNodeId) {
        super(module, viewSettings, customNodeId);
    }

    @Override
    protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
        final VirtualFile dir = getVirtualFile();
        assert dir != null;
        return "Folder: " + getFolderPresentableName(dir);
    }

    @Override
    protected PsiDirectory extractPsiFromValue() {
        // The cast holds only while the NodeId wraps a directory, as createNodeId guarantees;
        // callers of the NodeId constructor must keep that true.
        return (PsiDirectory) super.extractPsiFromValue();
    }

    @Override
    @Nullable
    protected Collection<AbstractTreeNode> getChildrenImpl() {
        final List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();

        // PSI and VFS reads happen inside a read action, and the runnable fills the enclosing
        // final list because it cannot return a value.
        ApplicationManager.getApplication()
                .runReadAction(new Runnable() {
                    public void run() {
                        final VirtualFile directory = getVirtualFile();
                        assert directory != null;

                        // A directory deleted after the node was built yields no children.
                        if ( !directory.isValid() )
                            return;

                        for (VirtualFile child : getChildrenForDirectory(directory)) {
                            // Lets a cancelled progress abort a long scan with
                            // ProcessCanceledException between entries.
                            ProgressManager.checkCanceled();

                            if ( !child.isValid() || skipFileOrDir(child) )
                                continue;

                            if ( child.isDirectory() ) {
                                processDirectory(children, child);
                            } else {
                                processNotDirectoryFile(children, child);
                            }
                        }
                    }
                });

        // An empty result is returned as null rather than an empty collection.
        return children.isEmpty() ? null : children;
    }

    /**
     * Skips nothing by default; an override affects both which children are listed and whether
     * containsImpl accepts files beneath a skipped directory.
     */
    protected boolean skipFileOrDir(@NotNull VirtualFile fileOrDir) {
        return false;
    }

    protected List<VirtualFile> getChildrenForDirectory(VirtualFile directory) {
        final Module module = getModule();
        return RubyVirtualFileScanner.searchFilesUnderDirectory(module, directory, true, false);
    }
    
    protected boolean isContainsImplApplicableTo(@NotNull VirtualFile candidateFile, @NotNull Module module) {
        // Acts as the first gate in containsImpl: files outside the module's content roots are
        // never contained.
        return ModuleRootManager.getInstance(module).getFileIndex().isInContent(candidateFile);
    }

    @Override
    protected void updateImpl(PresentationData presentation) {
        final PsiDirectory directory = extractPsiFromValue();
        assert directory != null;

        final String name = getFolderPresentableName(directory.getVirtualFile());
        final Icon icon = getFolderIcon(directory);

        presentation.setPresentableText(name);
        presentation.setIcon(icon);
    }

    protected Icon getFolderIcon(@NotNull PsiDirectory dir) {
        return dir.getIcon(0);
    }

    /**
     * Should be aware of folder being simple - exists in file system
     * and complex - may depend on other non-resource nodes (like classes)
     * @param dir - folder
     * @return folder name
     */
    @NotNull
    protected String getFolderPresentableName(@NotNull VirtualFile dir) {
        return dir.getPresentableName();
    }

    @Override
    protected boolean containsImpl(@NotNull VirtualFile file) {
        final Module module = getModule();
        if ( !isContainsImplApplicableTo(file, module) )
            return false;
        
        final PsiElement psiElement = extractPsiFromValue();
        if ( psiElement == null || !psiElement.isValid() )
            return false;
        final PsiDirectory directory = (PsiDirectory) psiElement;
        final VirtualFile directoryRoot = directory.getVirtualFile();

        // With strict set to false the directory counts as its own ancestor, so the directory
        // itself passes this check.
        if ( !VfsUtil.isAncestor(directoryRoot, file, false) )
            return false;
        
        // Walks upward from the file to the root. For root app and file app/models/user.rb, it
        // checks user.rb, then models, then reaches app and returns true; if skipFileOrDir rejects
        // models, it returns false. The file itself is tested too, and the ancestor check ensures
        // the walk reaches the root.
        VirtualFile current = file;

        while (true) {
            if (Comparing.equal(current, directoryRoot))
                return true;

            if (skipFileOrDir(current))
                return false;
            
            current = current.getParent();
        }
    }

    protected void processNotDirectoryFile(List<AbstractTreeNode> outputCollection, VirtualFile file) {
        // A Ruby file with at least one listed top-level class is shown only as class nodes;
        // otherwise it falls back to a single file node.
        if ( !addRClassesFromFile(outputCollection, file) ) {
            final FileNode fileNode = createFileNode(file);
            if ( fileNode != null ) 
                outputCollection.add(fileNode);
        }
    }

    protected void processDirectory(List<AbstractTreeNode> outputCollection, VirtualFile directory) {

        final Module module = getModule();
        // Every subdirectory that survives skipFileOrDir gets a node, even if it later turns out
        // to be empty.
        outputCollection.add(createFolderNode(module, directory));
    }

    protected abstract AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory);

    protected boolean addRClassesFromFile(List<AbstractTreeNode> outputList, @Nullable VirtualFile file) {
        // Non-Ruby files return false here and are therefore shown as plain file nodes.
        if ( !RubyVirtualFileScanner.isRubyFile(file) )
            return false;
        
        Project project = getProject();
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if ( psiFile instanceof RFile ) {
            RFile rFile = (RFile) psiFile;
            final List<RClass> rClasses = RContainerUtil.getTopLevelClasses(rFile);
            boolean nodesAdded = false;

            for (final RClass aClass : rClasses) {
                ProgressManager.checkCanceled();

                // RObjectClass entries are left out, so a file holding only such classes returns
                // false and appears as a file node.
                if ( aClass instanceof RObjectClass ) 
                    continue;
                
                outputList.add(createClassNode(aClass));
                nodesAdded = true;
            }

            return nodesAdded;
        }
        return false;
    }

    @Nullable
    protected FileNode createFileNode(VirtualFile file) {
        // The node's value is its NodeId, and its location root mark is passed on so child nodes
        // share this folder's root marker.
        final NodeId nodeId = (NodeId) getValue();
        assert nodeId != null;

        if ( !file.isValid() )
            return null;

        final PsiManager psiManager = PsiManager.getInstance(getProject());
        final PsiFile psiFile = psiManager.findFile(file);
        // A file without valid PSI produces no node and is silently left out of the children.
        if ( psiFile == null || !psiFile.isValid() )
            return null;

        return new FileNode(getModule(), file, nodeId.getLocationRootMark(), getSettings());
    }

    protected AbstractTreeNode createClassNode(RClass rClass) {
        final NodeId nodeId = (NodeId) getValue();
        assert nodeId != null;

        // Class nodes carry the same location root mark as file nodes created by this folder.
        return new ClassNode(getModule(), rClass, nodeId.getLocationRootMark(), getSettings());
    }

    @Override
    public boolean shouldDrillDownOnEmptyElement() {
        return true;
    }

    private static NodeId createNodeId(Module module, VirtualFile directory, String customMarker) {
        final PsiDirectory psiDir = PsiManager.getInstance(module.getProject()).findDirectory( directory );
        assert psiDir != null;
        
        // The optional marker becomes part of the NodeId, so one directory can yield distinct node
        // ids under different markers.
        return new NodeId(psiDir, customMarker);
    }
    
    @Override
    @NotNull
    public SortInfo getSortInformation() {
        // Folders use SortInfo.FOLDER, while RailsProjectNode uses DEFAULT_NODE.
        return SortInfo.FOLDER;
    }
}
