// Stand-in of the host platform: one part of a path in an element's text, resolved to the files or folders of that
// name in the folders the part before resolves to (the set's default contexts for the first part).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.IncorrectOperationException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class FileReference implements PsiPolyVariantReference {
    private final FileReferenceSet myFileReferenceSet;
    private final TextRange myRange;
    private final int myIndex;
    private final String myText;

    public FileReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
        myFileReferenceSet = fileReferenceSet;
        myRange = range;
        myIndex = index;
        myText = text;
    }

    public FileReferenceSet getFileReferenceSet() {
        return myFileReferenceSet;
    }

    public int getIndex() {
        return myIndex;
    }

    public String getText() {
        return myText;
    }

    public boolean isLast() {
        return myIndex == myFileReferenceSet.getAllReferences().length - 1;
    }

    @Override
    public PsiElement getElement() {
        return myFileReferenceSet.getElement();
    }

    @Override
    public TextRange getRangeInElement() {
        return myRange;
    }

    @Override
    public String getCanonicalText() {
        return myText;
    }

    /** The folders this part is read in: the default contexts for the first part, else what the part before resolves to. */
    public Collection<PsiFileSystemItem> getContexts() {
        if (myIndex == 0) return myFileReferenceSet.getDefaultContexts();
        final Collection<PsiFileSystemItem> result = new LinkedHashSet<>();
        for (ResolveResult resolved : myFileReferenceSet.getAllReferences()[myIndex - 1].multiResolve(false)) {
            if (resolved.getElement() instanceof PsiFileSystemItem) result.add((PsiFileSystemItem) resolved.getElement());
        }
        return result;
    }

    /**
     * Each call resolves the path again, whereas the host's file reference keeps its results in
     * the resolve cache until the file changes.
     */
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        final PsiFile file = getElement().getContainingFile();
        return file == null ? ResolveResult.EMPTY_ARRAY : innerResolve(myFileReferenceSet.isCaseSensitive(), file);
    }

    protected ResolveResult[] innerResolve(boolean caseSensitive, PsiFile containingFile) {
        final Collection<ResolveResult> result = new ArrayList<>();
        for (PsiFileSystemItem context : getContexts()) {
            innerResolveInContext(myText, context, result, caseSensitive);
        }
        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

    /** "." is the context itself, ".." its parent, any other text the child of that name. */
    protected void innerResolveInContext(String text, PsiFileSystemItem context, Collection<ResolveResult> result, boolean caseSensitive) {
        if (text.isEmpty() || ".".equals(text)) {
            result.add(new PsiElementResolveResult(context));
            return;
        }
        if ("..".equals(text)) {
            final PsiFileSystemItem parent = context.getParent();
            if (parent != null) result.add(new PsiElementResolveResult(parent));
            return;
        }
        final String name = decode(text);
        for (PsiElement child : context.getChildren()) {
            if (child instanceof PsiFileSystemItem) {
                final String childName = ((PsiFileSystemItem) child).getName();
                if (caseSensitive ? childName.equals(name) : childName.equalsIgnoreCase(name)) {
                    result.add(new PsiElementResolveResult(getOriginalFile((PsiFileSystemItem) child)));
                }
            }
        }
    }

    protected static PsiFileSystemItem getOriginalFile(PsiFileSystemItem item) {
        return item instanceof PsiFile ? ((PsiFile) item).getOriginalFile() : item;
    }

    /** The only element the part resolves to, or null when it resolves to none or several. */
    @Override
    public PsiElement resolve() {
        final ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        if (!(element instanceof PsiFileSystemItem)) return false;
        for (ResolveResult result : multiResolve(false)) {
            final PsiElement target = result.getElement();
            if (target != null && (target.equals(element) || element.getManager().areElementsEquivalent(target, element))) return true;
        }
        return false;
    }

    /** The files and folders of the contexts, as completion items. */
    @Override
    public Object[] getVariants() {
        final List<Object> variants = new ArrayList<>();
        for (PsiFileSystemItem context : getContexts()) {
            for (PsiElement child : context.getChildren()) {
                if (child instanceof PsiFileSystemItem) variants.add(createLookupItem(child));
            }
        }
        return variants.toArray();
    }

    protected Object createLookupItem(PsiElement candidate) {
        return FileInfoManager.getFileLookupItem(candidate, ((PsiFileSystemItem) candidate).getName(), ((PsiFileSystemItem) candidate).getIcon(0));
    }

    @Override
    public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
        return rename(newElementName);
    }

    /** Writes the new name in place of this part's text; only a path written in one token can be changed. */
    protected PsiElement rename(String newName) throws IncorrectOperationException {
        final PsiElement element = getElement();
        // Only a leaf's text can be rewritten here, whereas the host edits the path through the
        // element manipulator registered for the element, so paths inside composite elements can
        // be renamed there too.
        if (!(element instanceof LeafElement)) throw new IncorrectOperationException("Can't rename in " + element);
        final String text = element.getText();
        final String newText = text.substring(0, myRange.getStartOffset()) + newName + text.substring(myRange.getEndOffset());
        return (PsiElement) ((LeafElement) element).replaceWithText(newText);
    }

    @Override
    public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
        if (!(element instanceof PsiFileSystemItem)) throw new IncorrectOperationException("Can't bind to " + element);
        return rename(((PsiFileSystemItem) element).getName());
    }

    @Override
    public boolean isSoft() {
        return false;
    }

    public String getUnresolvedMessagePattern() {
        return "Cannot resolve file ''" + decode(getCanonicalText()) + "''";
    }

    /** The text with its %xx escapes decoded. */
    public static String decode(String text) {
        if (text.indexOf('%') < 0) return text;
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e) {
            return text;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + myText + ")";
    }
}
