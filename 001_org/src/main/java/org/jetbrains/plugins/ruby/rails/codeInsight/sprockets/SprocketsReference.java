/*
 * Resolves each slash-separated segment of a Sprockets asset path to files or directories, with
 * all settings read from the owning SprocketsReferenceSet (asset group, directory acceptance, path
 * string, separator). The last segment's matches are filtered by the directive's directory rule.
 * When a directory context yields nothing, its children are tried with the asset group's
 * extensions stripped. Completion and rename go the other way: they shorten a file name by
 * dropping those extensions, but only when the shorter text would still resolve to the same
 * directory.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.LangBundle;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.OrderedSet;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SprocketsReference extends FileReference {
  /**
   * Typed copy of the set the superclass also receives, kept so the Sprockets-specific queries
   * need no cast.
   */
  @NotNull private final SprocketsReferenceSet fileReferenceSet;

  public SprocketsReference(
    @NotNull SprocketsReferenceSet fileReferenceSet,
    @NotNull TextRange range,
    int index,
    @NotNull String text
  ) {
    super(fileReferenceSet, range, index, text);

    this.fileReferenceSet = fileReferenceSet;
  }

  @NotNull
  @Override
  protected ResolveResult[] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    final String text = getText();
    // An empty first segment resolves to the file holding the reference itself.
    if (text.isEmpty() && getIndex() == 0) {
      return new ResolveResult[] {new PsiElementResolveResult(getElement().getContainingFile())};
    }

    final Collection<ResolveResult> result = ContainerUtil.newArrayList();
    for (PsiFileSystemItem context : getContexts()) {
      if (context != null) {
        innerResolveInContext(text, context, result, caseSensitive);
      }
    }
    final int count = result.size();
    // Only the last segment is cut to its first match when multi-resolve is off; earlier segments
    // keep every match.
    if (isLast() && count > 1 && !fileReferenceSet.isMultiResolveAllowed()) {
      final ResolveResult firstItem = ContainerUtil.getFirstItem(result);
      if (firstItem != null) {
        return new ResolveResult[] { firstItem };
      }
    }
    return count > 0 ? result.toArray(new ResolveResult[count]) : ResolveResult.EMPTY_ARRAY;
  }

  @Override
  protected void innerResolveInContext(
    @NotNull String text,
    @NotNull PsiFileSystemItem context,
    @NotNull Collection<ResolveResult> result,
    boolean caseSensitively
  ) {
    // Size is taken first so the child scan below runs only when this context added nothing.
    final int size = result.size();
    if (isLast()) {
      // Last-segment matches are collected separately so they can be filtered before reaching the
      // shared result.
      Collection<ResolveResult> allResults = ContainerUtil.newLinkedList();
      super.innerResolveInContext(text, context, allResults, caseSensitively);
      result.addAll(filterResultsAccordingToSprocketsDirective(allResults));
    }
    else {
      super.innerResolveInContext(text, context, result, caseSensitively);
    }
    // The fallback needs all three: last segment, a directory context, and no match yet from this
    // context.
    if (size < result.size() || !isLast() || !(context instanceof PsiDirectory)) {
      return;
    }
    // if it was last path element that we've tried to resolve -- lets try to bring all files in the context
    for (final PsiElement element : context.getChildren()) {
      if (element instanceof PsiFileSystemItem) {
        final PsiFileSystemItem child = (PsiFileSystemItem)element;
        // The same directory rule that filtered the superclass results also screens the children
        // here.
        if (!isAppropriateResolveResult(child)) {
          continue;
        }
        final String childName = child.getName();
        // The text "app" matches "app" and "app.js.coffee", but not "application.js", because a
        // dot must follow the prefix, nor "app.css" among scripts: only the asset group's
        // extensions may follow.
        if (childName.equals(text) ||
            childName.startsWith(text + ".") && fileReferenceSet.getAssetGroup().getFileNameWithoutSupportedExtensions(childName).equals(text)) {
          result.add(new PsiElementResolveResult(getOriginalFile(child)));
        }
      }
    }
  }

  @Override
  protected Object createLookupItem(PsiElement candidate) {
    if (candidate instanceof PsiFile) {
      PsiFile psiFile = (PsiFile)candidate;
      final String fileName = psiFile.getName();
      // The lookup text may be shorter than the file name; if so, the full name is shown as grey
      // type text.
      final String referenceTextForFileName = createReferenceTextForFileName(fileName, psiFile);
      final LookupElementBuilder fileLookup = FileInfoManager.getFileLookupItem(psiFile, referenceTextForFileName, psiFile.getIcon(0));
      if (referenceTextForFileName.equals(psiFile.getName())) {
        return fileLookup;
      }
      return fileLookup.withTypeText(psiFile.getName(), true);
    }
    return super.createLookupItem(candidate);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // The current target from fileReferenceSet.resolve() decides whether the new name may lose its
    // extensions.
    return super.handleElementRename(createReferenceTextForFileName(newElementName, fileReferenceSet.resolve()));
  }

  @Override
  protected PsiElement rename(@NotNull String newName) throws IncorrectOperationException {
    return super.rename(createReferenceTextForFileName(newName, fileReferenceSet.resolve()));
  }

  @Override
  @NotNull
  public String getUnresolvedMessagePattern() {
    // The text is escaped because the result is used as a message pattern, where quotes and braces
    // are special.
    return LangBundle.message("error.cannot.resolve") + " " +
           LangBundle.message("terms.file") + " or " + LangBundle.message("terms.directory") + " '" +
           StringUtil.escapePattern(decode(getCanonicalText())) + "'";
  }

  @NotNull
  public String createReferenceTextForFileName(@NotNull String fileName, @Nullable PsiFileSystemItem fileItem) {
    // Shortening applies only to the last segment, to groups that do not require an extension, and
    // to a known non-directory item.
    if (isLast() && !fileReferenceSet.getAssetGroup().requiresExtension() && fileItem != null && !fileItem.isDirectory()) {
      final PsiFileSystemItem parent = fileItem.getParent();
      // turned out it is a file, lets try to strip its extensions
      if (parent != null) {
        fileName = getMinimumReferenceText(parent, fileName);
      }
    }
    return fileName;
  }

  @NotNull
  private Collection<ResolveResult> filterResultsAccordingToSprocketsDirective(@NotNull Collection<ResolveResult> allResults) {
    return ContainerUtil.filter(allResults, new Condition<ResolveResult>() {
      @Override
      public boolean value(@NotNull ResolveResult result) {
        PsiElement element = result.getElement();
        return element != null && isAppropriateResolveResult(element);
      }
    });
  }

  /**
   * A directory is accepted if the directive accepts directories or the directory holds an index
   * file. A file is accepted if the directive does not accept directories. Anything rejected here
   * can still pass through isAcceptCandidate.
   */
  private boolean isAppropriateResolveResult(@NotNull PsiElement candidate) {
    final boolean acceptsDirectories = fileReferenceSet.isAcceptsDirectories();
    final boolean acceptAll = candidate instanceof PsiDirectory
                                    ? acceptsDirectories || containsIndexFile((PsiDirectory)candidate)
                                    : !acceptsDirectories;
    return acceptAll || fileReferenceSet.isAcceptCandidate(candidate);
  }

  @NotNull
  private String getMinimumReferenceText(@NotNull PsiFileSystemItem expectedParentDirectory, @NotNull String fileName) {
    AssetsGroup assetsGroup = fileReferenceSet.getAssetGroup();
    if (assetsGroup.requiresExtension()) {
      return fileName;
    }
    final String fileNameWithoutSupportedExtensions = assetsGroup.getFileNameWithoutSupportedExtensions(fileName);
    // An empty stripped name is never used, so the full file name stays.
    if (!fileNameWithoutSupportedExtensions.isEmpty() && fileWillBeResolvedInProperlyLoadPath(expectedParentDirectory, fileNameWithoutSupportedExtensions)) {
      return fileNameWithoutSupportedExtensions;
    }
    return fileName;
  }

  private boolean fileWillBeResolvedInProperlyLoadPath(
    @NotNull PsiFileSystemItem expectedParentDirectory,
    @NotNull String referenceText
  ) {
    // The path is rebuilt with the shortened last segment; for path "lib/foo.js", separator "/"
    // and text "foo", the full text becomes "lib/foo".
    String parentPath = PathUtil.getParentPath(fileReferenceSet.getPathString());
    String fullText = parentPath.isEmpty() ? referenceText : parentPath + fileReferenceSet.getSeparatorString() + referenceText;
    FileReference lastReference = SprocketsReferenceSet.getLastReference(fullText, fileReferenceSet);
    int matchedFiles = 0;
    if (lastReference != null) {
      // The OrderedSet drops duplicate results but keeps their resolve order.
      OrderedSet<ResolveResult> resolveResults = new OrderedSet<ResolveResult>();
      Collections.addAll(resolveResults, lastReference.multiResolve(false));
      for (ResolveResult result : resolveResults) {
        PsiElement element = result.getElement();
        if (element instanceof PsiFileSystemItem) {
          PsiFileSystemItem parent = ((PsiFileSystemItem)element).getParent();
          if (parent == null) {
            continue;
          }
          // The first match outside the expected directory ends the scan. With results
          // [dirA/foo.js, dirB/foo.coffee] and dirA expected, the count is 1 when dirB is reached,
          // so the result is true. If dirB comes first, the count is 0 and the result is false.
          if (!expectedParentDirectory.equals(parent)) {
            return matchedFiles == 1;
          }
          matchedFiles += 1;
        }
      }
    }
    // No reference or no results gives true, one match in the directory gives true, and two or
    // more give false.
    return matchedFiles <= 1;
  }

  private static boolean containsIndexFile(@NotNull PsiDirectory candidate) {
    return ContainerUtil.find(candidate.getFiles(), new Condition<PsiFile>() {
      @Override
      public boolean value(@NotNull PsiFile file) {
        // Only the last extension is removed, so "index.js" counts as an index file and
        // "index.js.coffee" does not.
        String fileNameWithoutExtension = FileUtil.getNameWithoutExtension(file.getName());
        return "index".equals(fileNameWithoutExtension);
      }
    }) != null;
  }
}
