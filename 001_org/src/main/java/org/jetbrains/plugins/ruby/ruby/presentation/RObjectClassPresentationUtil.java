/*
 * Builds the navigation presentation of a class << object block. It reuses RClassPresentationUtil
 * for the icon and location and takes its text from the block's own presentable name.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

/**
 * Presentation of class << object: "<<" and the object, with the class icon and its static mark.
 */
public class RObjectClassPresentationUtil implements RPresentationConstants {
  @NotNull
  public static ItemPresentation getPresentation(@NotNull final RObjectClass objectClass) {
    // Computed once, when the presentation is made, and returned whatever flag getIcon receives.
    final Icon icon = RClassPresentationUtil.getIcon(objectClass);
    return new ItemPresentation() {
      public String getPresentableText() {
        return objectClass.getPresentableName();
      }

      public String getLocationString() {
        final String location = RClassPresentationUtil.getLocation(objectClass);
        // Recomputed on each call; returns null when there is no location.
        return location != null ? TextUtil.wrapInParens(location) : null;
      }

      public Icon getIcon(final boolean unused) {
        return icon;
      }
    };
  }
}
