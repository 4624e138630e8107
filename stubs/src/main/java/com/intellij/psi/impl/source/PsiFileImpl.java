// Stand-in of the host platform: a file's PSI; its tree is parsed from the view provider's text on first
// use, and a change of the tree goes back into that text.
package com.intellij.psi.impl.source;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public abstract class PsiFileImpl extends ASTDelegatePsiElement implements PsiFile, Cloneable {
    private IElementType myElementType;
    private IElementType myContentElementType;
    private final FileViewProvider myViewProvider;
    private CompositeElement myRoot;

    protected PsiFileImpl(IElementType elementType, IElementType contentElementType, FileViewProvider viewProvider) {
        this(viewProvider);
        init(elementType, contentElementType);
    }

    protected PsiFileImpl(FileViewProvider viewProvider) {
        myViewProvider = viewProvider;
    }

    protected void init(IElementType elementType, IElementType contentElementType) {
        myElementType = elementType;
        myContentElementType = contentElementType;
    }

    public IElementType getContentElementType() {
        return myContentElementType;
    }

    @Override
    public synchronized ASTNode getNode() {
        if (myRoot == null) {
            final ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
            if (definition == null) throw new IllegalStateException("No parser definition for " + getLanguage());
            final CompositeElement root = (CompositeElement) parse(definition, myViewProvider.getContents());
            root.setPsi(this);
            root.setPsiFactory(definition::createElement);
            // the view the file is seen in: a file of several trees keeps them and its text together
            root.setChangeListener(() -> getViewProvider().treeChanged(this, root.getText()));
            myRoot = root;
        }
        return myRoot;
    }

    /**
     * As the host does, the file's element type parses the text (it may choose a lexer and parser of its own); a type
     * that is not parsed on its own, or a text that gives no nodes, is parsed by the language's parser.
     */
    private ASTNode parse(ParserDefinition definition, CharSequence text) {
        if (myContentElementType instanceof ILazyParseableElementType) {
            final FileElement chameleon = new FileElement(myContentElementType, text);
            chameleon.setPsi(this);
            final ASTNode first = ((ILazyParseableElementType) myContentElementType).parseContents(chameleon);
            if (first != null) return first.getTreeParent();
        }
        return definition.createParser(getProject()).parse(
            myContentElementType, PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(getProject()), text));
    }

    /** Drops the tree, so the next use parses the text again. */
    public synchronized void clearCaches() {
        myRoot = null;
    }

    @Override
    public Language getLanguage() {
        return myContentElementType.getLanguage();
    }

    /**
     * The leaf at the offset. In a file of several trees, a leaf of this tree that stands for the text of another of
     * the view's languages (the code in a template) gives way to that language's leaf there, as the host goes to the
     * language at the offset.
     */
    @Override
    public PsiElement findElementAt(int offset) {
        final PsiElement leaf = super.findElementAt(offset);
        final Language language = leaf == null ? null : leaf.getLanguage();
        if (language == null || language == getLanguage() || !getViewProvider().getLanguages().contains(language)) return leaf;
        final PsiElement other = getViewProvider().findElementAt(offset, language);
        return other == null ? leaf : other;
    }

    @Override
    public Project getProject() {
        return myViewProvider.getProject();
    }

    @Override
    public FileViewProvider getViewProvider() {
        return myViewProvider;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return myViewProvider.getVirtualFile();
    }

    @Override
    public String getName() {
        final VirtualFile file = getVirtualFile();
        return file == null ? null : file.getName();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    /** Renames the file on disk, its text going along as the tree has it; the element of the renamed file comes back. */
    @Override
    public PsiElement setName(String name) throws com.intellij.util.IncorrectOperationException {
        final java.io.File file = new java.io.File(getVirtualFile().getPath());
        final java.io.File renamed = new java.io.File(file.getParentFile(), name);
        try {
            java.nio.file.Files.move(file.toPath(), renamed.toPath());
            java.nio.file.Files.writeString(renamed.toPath(), myViewProvider.getContents());
        }
        catch (java.io.IOException e) {
            throw new com.intellij.util.IncorrectOperationException("Cannot rename " + file + " to " + name);
        }
        return getManager().findFile(com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(renamed));
    }

    @Override
    public PsiFile getOriginalFile() {
        return myOriginalFile != null ? myOriginalFile : this;
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    /** The folder of the file; null for a file that is not in a folder of the file system. */
    @Override
    public com.intellij.psi.PsiDirectory getParent() {
        final VirtualFile file = getVirtualFile();
        return file == null || file.getParent() == null ? null : getManager().findDirectory(file.getParent());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitFile(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getName();
    }

    /** The file this one is a copy of; null for a file that is no copy. */
    protected PsiFile myOriginalFile;

    /** The root of the file's tree, parsed on first use. */
    public com.intellij.psi.impl.source.tree.FileElement calcTreeElement() {
        return (com.intellij.psi.impl.source.tree.FileElement) getNode();
    }

    /** A copy of this file with the given tree, which becomes the copy's own. */
    protected PsiFileImpl cloneImpl(com.intellij.psi.impl.source.tree.FileElement treeClone) {
        final PsiFileImpl clone;
        try {
            clone = (PsiFileImpl) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        final ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
        synchronized (clone) {
            clone.myRoot = treeClone;
            treeClone.setPsi(clone);
            treeClone.setPsiFactory(definition::createElement);
            // tree changes of the copy go to the copy's own view provider
            treeClone.setChangeListener(() -> {
                if (clone.getViewProvider() instanceof SingleRootFileViewProvider) {
                    ((SingleRootFileViewProvider) clone.getViewProvider()).treeChanged(treeClone.getText());
                }
            });
        }
        return clone;
    }
}
