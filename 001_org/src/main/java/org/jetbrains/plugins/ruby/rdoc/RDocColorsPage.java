/*
 * Supplies the settings page where RDoc highlighting colors are edited. The page previews demoText
 * through a new RDocSyntaxHighlighter. It lists six attribute entries, each pairing a bundle label
 * with an RDocHighlighter key. It offers no plain color entries and uses no markup tags in the
 * preview, so every color in the preview comes from lexing the text.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.application.options.colors.InspectionColorSettingsPage;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import icons.RubyIcons;

import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class RDocColorsPage implements ColorSettingsPage, InspectionColorSettingsPage {
  /**
   * Each line shows one construct the highlighter colors; the last line reminds users that code
   * inside comments takes Ruby's settings.
   */
  private static final String demoText = "# Heading:\n" +
                                         "# == This is RDoc colors page\n" +
                                         "# Directive\n" +
                                         "# :directive:\n" +
                                         "# Email: support@company.example\n" +
                                         "# Url: www.company.example/ruby\n" +
                                         "# @return identifier\n" +
                                         "# Note: All code elements highlighting settings are taken from Ruby color settings";

  /**
   * Labels come from RBundle; note that the "tag" entry is tied to the KEYWORD key rather than a
   * key of its own name.
   */
  private static final AttributesDescriptor[] attributeDescriptors = {
    new AttributesDescriptor(RBundle.message("color.settings.rdoc.directive"), RDocHighlighter.DIRECTIVE),
    new AttributesDescriptor(RBundle.message("color.settings.rdoc.email"), RDocHighlighter.EMAIL),
    new AttributesDescriptor(RBundle.message("color.settings.rdoc.heading"), RDocHighlighter.HEADINGS),
    new AttributesDescriptor(RBundle.message("color.settings.rdoc.identifier"), RDocHighlighter.IDENTIFIER),
    new AttributesDescriptor(RBundle.message("color.settings.rdoc.url"), RDocHighlighter.URL),
    new AttributesDescriptor(RBundle.message("color.settings.rdoc.tag"), RDocHighlighter.KEYWORD),
  };


  @Override
  @Nullable
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // Empty because demoText contains no tag markup that picks out ranges by hand.
    return Collections.emptyMap();
  }

  /**
   * No plain colors such as backgrounds are offered, only text attributes.
   */
  private static final ColorDescriptor[] colorDescriptors = {};

  @Override
  @NotNull
  public String getDisplayName() {
    return RBundle.message("color.settings.rdoc.name");
  }

  @NotNull
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby;
  }

  @Override
  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    return attributeDescriptors;
  }

  @Override
  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    return colorDescriptors;
  }

  @Override
  @NotNull
  public SyntaxHighlighter getHighlighter() {
    // A fresh highlighter is built on each call, so no lexer state is shared between previews.
    return new RDocSyntaxHighlighter();
  }

  @Override
  @NotNull
  public String getDemoText() {
    return demoText;
  }
}
