package org.jetbrains.plugins.ruby.rails.actions;

import com.intellij.codeInsight.daemon.quickFix.CreateFileFix;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a missing file a path names (an asset: "Create javascript 'admin/main.js'"); a path
 * whose name has no extension gets the default one of its kind.
 */
public class CreateNamedFileFix extends CreateFileFix {
  @NotNull private final String myFamilyName;
  @NotNull private final String myKindName;

  /**
   * @param path             the path of the file under the folder, as written
   * @param directory        the folder the path starts in
   * @param familyName       the name shared by the fixes of this kind of file
   * @param defaultExtension the extension a name without one gets ("js")
   * @param kindName         the kind of file, for the fix's text ("javascript")
   */
  public CreateNamedFileFix(@NotNull final String path,
                            @NotNull final PsiDirectory directory,
                            @NonNls @NotNull final String familyName,
                            @NonNls @NotNull final String defaultExtension,
                            @NotNull final String kindName) {
    super(false, withExtension(path, defaultExtension), directory);
    myFamilyName = familyName;
    myKindName = kindName;
  }

  @NotNull
  private static String withExtension(@NotNull final String path, @NotNull final String defaultExtension) {
    final String name = path.substring(path.lastIndexOf('/') + 1);
    return name.indexOf('.') >= 0 ? path : path + "." + defaultExtension;
  }

  @Override
  public String getName() {
    return "Create " + myKindName + " '" + getNewFileName() + "'";
  }

  @Override
  public String getFamilyName() {
    return myFamilyName;
  }
}
