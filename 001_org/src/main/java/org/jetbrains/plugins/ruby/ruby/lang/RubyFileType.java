/*
 * Declares the file type for Ruby sources as one shared instance bound to RubyLanguage, with a
 * fixed name, description and default extension.
 */
package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Ruby source files (.rb); their text is the Ruby language.
 */
public class RubyFileType extends LanguageFileType {
  public static final RubyFileType RUBY = new RubyFileType();

  @NonNls public static final String DEFAULT_EXTENSION = "rb";

  /**
   * Private, so RUBY is the only instance.
   */
  private RubyFileType() {
    super(RubyLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "Ruby";
  }

  @NotNull
  public String getDescription() {
    return "Ruby files";
  }

  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  public Icon getIcon() {
    // Null here: the type supplies no icon of its own.
    return null;
  }
}
