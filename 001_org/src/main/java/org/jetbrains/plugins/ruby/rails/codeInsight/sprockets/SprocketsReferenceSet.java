package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The references of an asset path, as Sprockets reads it: in a directive ("//= require
 * jquery/ui") or in an asset helper's argument ("javascript_include_tag 'application'"). The first
 * part is looked up in the folder of the file and in the application's asset load paths (see
 * RailsFileReferenceHelper); scripts and style sheets may be named without their extensions.
 */
public class SprocketsReferenceSet extends FileReferenceSet {
  @Nullable private final String myAssetType;
  private final boolean myAcceptsDirectories;
  @NotNull private final Condition<PsiFileSystemItem> myAcceptCandidate;
  private final boolean myMultiResolveAllowed;

  /**
   * @param assetType            the asset group's name ("javascripts"...), null when unknown
   * @param acceptsDirectories   whether the path names a folder (require_tree) rather than a file
   * @param acceptCandidate      accepts further files or folders the path may resolve to
   * @param multiResolveAllowed  whether the last part keeps all it resolves to in the load paths,
   *                             rather than the first one
   */
  public SprocketsReferenceSet(@NotNull final PsiElement element,
                               @NotNull final String pathString,
                               final int startInElement,
                               @Nullable final String assetType,
                               final boolean acceptsDirectories,
                               @NotNull final Condition<PsiFileSystemItem> acceptCandidate,
                               final boolean multiResolveAllowed,
                               final boolean endingSlashNotAllowed,
                               @Nullable final PsiReferenceProvider provider) {
    super(pathString, element, startInElement, provider, true, endingSlashNotAllowed);
    myAssetType = assetType;
    myAcceptsDirectories = acceptsDirectories;
    myAcceptCandidate = acceptCandidate;
    myMultiResolveAllowed = multiResolveAllowed;
  }

  /**
   * The references of the argument of a directive line; its asset type is the one of the file the
   * comment is in.
   */
  @NotNull
  public static SprocketsReferenceSet fromComment(@NotNull final SprocketsComment comment, @Nullable final PsiReferenceProvider provider) {
    final PsiComment element = comment.getComment();
    final TextRange range = comment.getArgumentsRange();
    final String assetType = element.getContainingFile() != null ? SprocketsUtil.getAssetType(null, element.getContainingFile()) : null;
    return new SprocketsReferenceSet(element, range.substring(element.getText()), range.getStartOffset(), assetType,
                                     SprocketsConstants.acceptsDirectories(comment.getDirective()),
                                     Conditions.<PsiFileSystemItem>alwaysFalse(), false, false, provider);
  }

  /**
   * The last reference the text would have in place of the set's path, read as the set reads it.
   */
  @Nullable
  public static FileReference getLastReference(@NotNull final String text, @NotNull final SprocketsReferenceSet set) {
    return new SprocketsReferenceSet(set.getElement(), text, set.getStartInElement(), set.myAssetType, set.myAcceptsDirectories,
                                     set.myAcceptCandidate, set.myMultiResolveAllowed, set.isEndingSlashNotAllowed(),
                                     set.getProvider()).getLastReference();
  }

  @Override
  public FileReference createFileReference(final TextRange range, final int index, final String text) {
    return new SprocketsReference(this, range, index, text);
  }

  /**
   * The group of the set's asset type; images (named with their extensions) for an unknown one.
   */
  @NotNull
  public AssetsGroup getAssetGroup() {
    for (AssetsGroup group : AssetsGroup.values()) {
      if (group.getName().equals(myAssetType)) return group;
    }
    return AssetsGroup.IMAGES;
  }

  public boolean isAcceptsDirectories() {
    return myAcceptsDirectories;
  }

  public boolean isAcceptCandidate(@NotNull final PsiElement candidate) {
    return candidate instanceof PsiFileSystemItem && myAcceptCandidate.value((PsiFileSystemItem)candidate);
  }

  public boolean isMultiResolveAllowed() {
    return myMultiResolveAllowed;
  }

  /**
   * The path of the item under the first default context that holds it ("admin/main.css" in
   * app/assets/stylesheets), else its name.
   */
  @NotNull
  public String getRelativePathForFile(@NotNull final PsiFileSystemItem item) {
    final VirtualFile file = item.getVirtualFile();
    if (file != null) {
      for (PsiFileSystemItem context : getDefaultContexts()) {
        final VirtualFile root = context.getVirtualFile();
        if (root != null && VfsUtilCore.isAncestor(root, file, true)) {
          return VfsUtilCore.getRelativePath(file, root, '/');
        }
      }
    }
    return item.getName();
  }
}
