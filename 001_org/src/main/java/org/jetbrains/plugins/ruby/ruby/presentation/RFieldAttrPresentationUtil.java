/*
 * Holds the shared icons for attribute reader, writer and accessor declarations, each the variable
 * node icon with overlays stacked by layer index. The static initializer builds them once. The
 * call location is delegated to the container utility.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.ui.LayeredIcon;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RFieldAttrPresentationUtil {
  public static final LayeredIcon ATTR_READER_ICON = new LayeredIcon(2);
  public static final LayeredIcon ATTR_WRITER_ICON;
  public static final LayeredIcon ATTR_ACCESSOR_ICON;
  
  static {
    ATTR_READER_ICON.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
    ATTR_READER_ICON.setIcon(RubyIcons.Ruby.Reader, 1);

    ATTR_WRITER_ICON = new LayeredIcon(2);
    ATTR_WRITER_ICON.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
    ATTR_WRITER_ICON.setIcon(RubyIcons.Ruby.Writer, 1);
    
    // The accessor icon needs three layers: the variable base, the reader mark, then the writer
    // mark.
    ATTR_ACCESSOR_ICON = new LayeredIcon(3);
    ATTR_ACCESSOR_ICON.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
    ATTR_ACCESSOR_ICON.setIcon(RubyIcons.Ruby.Reader, 1);
    ATTR_ACCESSOR_ICON.setIcon(RubyIcons.Ruby.Writer, 2);
  }

  /**
   * Resolved through RContainerPresentationUtil.getLocation, which for a non-container element
   * reports the path of its enclosing container with the file location.
   */
  public static String getLocation(@NotNull RCall call) {
    return RContainerPresentationUtil.getLocation(call);
  }
}
