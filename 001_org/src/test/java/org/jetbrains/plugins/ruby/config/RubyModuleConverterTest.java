package org.jetbrains.plugins.ruby.config;

import com.intellij.conversion.ModuleSettings;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.*;

public class RubyModuleConverterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void addsGemFacetToRubyModuleBesideGemspecOnce() throws Exception {
    File moduleFile = new File(folder.newFolder(".idea"), "m.iml");
    List<Element> facets = new ArrayList<>();
    ModuleSettings settings = new ModuleSettings() {
      public String getModuleName() { return "m"; }
      public String getModuleType() { return "RUBY_MODULE"; }
      public File getModuleFile() { return moduleFile; }
      public Collection<? extends Element> getFacetElements(String facetTypeId) { return "gem".equals(facetTypeId) ? facets : new ArrayList<>(); }
      public void addFacetElement(String facetTypeId, String facetName, Element configuration) { facets.add(configuration); }
    };
    RubyModuleConverter converter = new RubyModuleConverter();
    assertFalse(converter.isConversionNeeded(settings));
    folder.newFile("x.gemspec");
    assertTrue(converter.isConversionNeeded(settings));
    converter.process(settings);
    assertEquals(RubyModuleConverter.FACET, facets.get(0).getName());
    assertFalse(converter.isConversionNeeded(settings));
  }
}
