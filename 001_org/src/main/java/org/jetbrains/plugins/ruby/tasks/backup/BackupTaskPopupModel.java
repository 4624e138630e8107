package org.jetbrains.plugins.ruby.tasks.backup;

import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * The backup tasks of a module: the commands of the command line tool of the "backup" gem of the module's Ruby
 * SDK (perform, check, generate:model...), as the gem's Thor classes declare them with desc, in the order
 * declared. None without the gem. Choosing one opens no editor.
 */
public class BackupTaskPopupModel implements ChooseByNameModel {
  private static final String BACKUP_GEM = "backup";
  /**
   * desc 'generate:model', '...' declares the command generate:model; a usage after the name is left out.
   */
  private static final Pattern DESC_PATTERN = Pattern.compile("^\\s*desc\\s*\\(?\\s*['\"]([^'\"\\s]+)", Pattern.MULTILINE);

  private final Module myModule;
  private String[] myNames;

  public BackupTaskPopupModel(@NotNull final Module module) {
    myModule = module;
  }

  @Override
  public ListCellRenderer getListCellRenderer() {
    return new BackupCellRenderer();
  }

  @Override
  @NotNull
  public String[] getNames(final boolean checkBoxState) {
    if (myNames == null) {
      final GemInfo gem = GemSearchUtil.findGem(RModuleUtil.getInstance().findRubySdkForModule(myModule), BACKUP_GEM);
      final VirtualFile lib = gem != null ? gem.getLibFolder() : null;
      final Collection<String> names = new LinkedHashSet<String>();
      if (lib != null) {
        addCommands(lib, names);
      }
      myNames = ArrayUtil.toStringArray(names);
    }
    return myNames;
  }

  @Override
  @NotNull
  public Object[] getElementsByName(final String name, final boolean checkBoxState, final String pattern) {
    return Arrays.asList(getNames(checkBoxState)).contains(name) ? new Object[]{name} : ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  @Nullable
  public String getElementName(final Object element) {
    return element instanceof String ? (String)element : null;
  }

  @Override
  public boolean willOpenEditor() {
    return false;
  }

  /**
   * The commands declared in the Ruby files under the folder that define a Thor class.
   */
  private static void addCommands(@NotNull final VirtualFile file, @NotNull final Collection<String> names) {
    if (file.isDirectory()) {
      final VirtualFile[] children = file.getChildren();
      Arrays.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
      for (VirtualFile child : children) {
        addCommands(child, names);
      }
      return;
    }
    if (!"rb".equals(file.getExtension())) return;
    final String text;
    try {
      text = VfsUtilCore.loadText(file);
    }
    catch (IOException e) {
      return;
    }
    if (!text.contains("< Thor")) return;
    final Matcher matcher = DESC_PATTERN.matcher(text);
    while (matcher.find()) {
      names.add(matcher.group(1));
    }
  }
}
