/*
 * Registers the file type of ERb templates under the name "RHTML", bound to the ERb language, with
 * the "erb" extension, a bundle description and the Ruby file icon. ERB is the only instance,
 * because the constructor is private.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class ERbFileType extends LanguageFileType {
  public static final ERbFileType ERB = new ERbFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "erb";

  private ERbFileType() {
    super(ERbLanguage.RHTML);
  }

  @NotNull
  public String getName() {
    return "RHTML";
  }

  @NotNull
  public String getDescription() {
    return RBundle.message("filetype.description.erb");
  }

  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby_file;
  }
}
