package org.jetbrains.plugins.ruby.config;

import com.intellij.conversion.CannotConvertException;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ModuleSettings;

import java.io.File;
import java.io.FileFilter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.application.facet.GemFacetType;

/**
 * Adds a Gem facet to Ruby modules that have gemspec files near them.
 */
public class RubyModuleConverter extends ConversionProcessor<ModuleSettings> {

  public static final String ID = GemFacetType.ID.toString();
  public static final String FACET = "FacetManager";

  /**
   * Applies only to RUBY_MODULE modules with no Gem facet yet. The module file's grandparent
   * directory must also hold a .gemspec file. For "/p/.idea/m.iml" that directory is "/p".
   */
  @Override
  public boolean isConversionNeeded(final ModuleSettings moduleSettings) {
    // convert if it's a ruby module
    return "RUBY_MODULE".equals(moduleSettings.getModuleType()) &&
        moduleSettings.getFacetElements(ID).size() == 0 && //empty facet
        moduleSettings.getModuleFile().getParentFile().getParentFile().isDirectory() &&
        moduleSettings.getModuleFile().getParentFile().getParentFile().listFiles(new GemspecFileFilter()).length > 0;//there are gemspec files near
  }

  /**
   * Adds an empty FacetManager element as the Gem facet configuration.
   */
  @Override
  public void process(final ModuleSettings moduleSettings) throws CannotConvertException {
      //set fictive facet
    moduleSettings.addFacetElement(ID, "Gem", new Element(FACET));
  }

    private static class GemspecFileFilter implements FileFilter {
      @Override
      public boolean accept(@NotNull File file) {
        // Suffix match is case-sensitive, so "x.GEMSPEC" is not accepted.
        return file.getName().endsWith(".gemspec");
      }
    }
}
