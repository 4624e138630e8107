package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;

/**
 * A parameter naming a view that render renders (render :action => 'show', render :partial =>
 * 'form'): a name of the views folder of the controller the call is made for ("show" is
 * show.html.erb, a partial "form" is _form.html.erb), or of a folder under the views folder when it
 * has one ('posts/form'). The controller is the one of the class the call is in; in a view, the
 * view's folder stands for it.
 */
public class ViewRefParam extends ParamDefBase {
  @NonNls private static final String PARTIAL_PREFIX = "_";
  private final boolean myPartial;

  public ViewRefParam(final boolean partial) {
    myPartial = partial;
  }

  @Override
  @Nullable
  public PsiElement resolveReference(final ParamContext context) {
    final String name = elementText(context);
    if (name == null) return null;
    final int slash = name.lastIndexOf('/');
    final VirtualFile root = viewRoot(context);
    final VirtualFile folder = slash < 0 ? viewsFolder(context) : root != null ? root.findFileByRelativePath(name.substring(0, slash)) : null;
    final String viewName = (myPartial ? PARTIAL_PREFIX : "") + name.substring(slash + 1);
    if (folder == null || !folder.isDirectory()) return null;
    for (VirtualFile file : folder.getChildren()) {
      if (!file.isDirectory() && viewName.equals(ViewsConventions.getViewOrLayoutNameByFileName(file.getName()))) {
        return findPsiFile(context, file);
      }
    }
    return null;
  }

  @Override
  @Nullable
  public List<LookupElement> getAllVariants(final ParamContext context) {
    final VirtualFile folder = viewsFolder(context);
    if (folder == null) return null;
    final List<LookupElement> result = new ArrayList<LookupElement>();
    for (VirtualFile file : folder.getChildren()) {
      final String name = ViewsConventions.getViewOrLayoutNameByFileName(file.getName());
      if (!file.isDirectory() && name.startsWith(PARTIAL_PREFIX) == myPartial) {
        final LookupElement item = createLookupItem(context, myPartial ? name.substring(1) : name, LookupItemType.String, null);
        if (item != null) result.add(item);
      }
    }
    return result;
  }

  /**
   * The new name of a renamed view file is written without its extensions and underscore, in the
   * folder the value names.
   */
  @Override
  public String handleRename(final ParamContext context, final String newName) {
    final String value = elementText(context);
    final String prefix = value != null && value.lastIndexOf('/') >= 0 ? value.substring(0, value.lastIndexOf('/') + 1) : "";
    final String name = ViewsConventions.getViewOrLayoutNameByFileName(newName);
    return prefix + (myPartial && name.startsWith(PARTIAL_PREFIX) ? name.substring(1) : name);
  }

  @Nullable
  private VirtualFile viewsFolder(final ParamContext context) {
    final RailsController controller = RailsController.fromClass(context.getRClass());
    if (controller != null) return controller.getViewsFolder();
    final VirtualFile file = context.getRFile().getVirtualFile();
    final VirtualFile root = viewRoot(context);
    return file != null && root != null && VfsUtilCore.isAncestor(root, file, true) ? file.getParent() : null;
  }
}
