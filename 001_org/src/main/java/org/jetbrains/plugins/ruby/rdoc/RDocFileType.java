/*
 * Declares the RDoc file type as one shared instance, RDOC, bound to RDocLanguage, with internal
 * name "RDOC", default extension "rdoc", a bundle description and a Ruby file icon.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class RDocFileType extends LanguageFileType {
  public static final RDocFileType RDOC = new RDocFileType();
  @NonNls
  public static final String DEFAULT_EXTENSION = "rdoc";
  @NonNls
  private static final String name = "RDOC";

  /**
   * Protected, so code outside the package and subclasses must use RDOC rather than new instances.
   */
  protected RDocFileType() {
    super(RDocLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public String getName() {
    return name;
  }

  @Override
  @NotNull
  public String getDescription() {
    return RBundle.message("filetype.description.rdoc");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  @Nullable
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby_file;
  }
}
