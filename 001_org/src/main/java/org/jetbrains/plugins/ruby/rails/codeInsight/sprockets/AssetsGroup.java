package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The kinds of assets Sprockets serves, each from the folder of its name under an assets root
 * (app/assets/javascripts...). Scripts and style sheets are referred to without their extensions
 * ("require application" for application.js.coffee), images with them.
 */
public enum AssetsGroup {
  JAVASCRIPTS(SprocketsConstants.JAVASCRIPTS, false, "js", "coffee", "ejs", "jst"),
  STYLESHEETS(SprocketsConstants.STYLESHEETS, false, "css", "scss", "sass", "less"),
  IMAGES(SprocketsConstants.IMAGES, true, "png", "jpg", "jpeg", "gif", "ico", "svg", "bmp");

  /**
   * The extension of a template that Sprockets runs before the file's own handler.
   */
  @NonNls private static final String ERB = "erb";

  @NotNull private final String myName;
  private final boolean myRequiresExtension;
  @NotNull private final String[] mySupportedFileTypes;

  AssetsGroup(@NonNls @NotNull final String name, final boolean requiresExtension, @NonNls @NotNull final String... supportedFileTypes) {
    myName = name;
    myRequiresExtension = requiresExtension;
    mySupportedFileTypes = supportedFileTypes;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public boolean requiresExtension() {
    return myRequiresExtension;
  }

  /**
   * The extensions of the group's files, in lower case.
   */
  @NotNull
  public String[] getSupportedFileTypes() {
    return mySupportedFileTypes.clone();
  }

  /**
   * The name without the trailing extensions of the group (and erb): "application.js.coffee" and
   * "application.js.erb" give "application", "jquery.ui.js" gives "jquery.ui".
   */
  @NotNull
  public String getFileNameWithoutSupportedExtensions(@NotNull final String fileName) {
    String name = fileName;
    int dot;
    while ((dot = name.lastIndexOf('.')) > 0 && isSupportedExtension(name.substring(dot + 1).toLowerCase())) {
      name = name.substring(0, dot);
    }
    return name;
  }

  private boolean isSupportedExtension(@NotNull final String extension) {
    if (ERB.equals(extension)) return true;
    for (String type : mySupportedFileTypes) {
      if (type.equals(extension)) return true;
    }
    return false;
  }
}
