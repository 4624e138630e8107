/*
 * Declares the file type of .rjs view templates as one shared instance whose text is parsed as
 * Ruby. It is named "RJS", takes its description from the resource bundle and shows the Ruby file
 * icon.
 */
package org.jetbrains.plugins.ruby.rails.langs;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * RJS templates of Rails views: Ruby code that writes the JavaScript a page runs.
 */
public class RJSFileType extends LanguageFileType {
  public static final RJSFileType RJS = new RJSFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "rjs";

  private RJSFileType() {
    // Binding to the Ruby language makes the IDE parse and highlight these templates as plain Ruby
    // code.
    super(RubyLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "RJS";
  }

  @NotNull
  public String getDescription() {
    return RBundle.message("filetype.description.rjs");
  }

  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby_file;
  }
}
