/*
 * Builds a fake installation folder holding two plug-ins, points the Xcode path property at it,
 * opens a project, and checks how the spec provider manager composes a domain. One plug-in's data
 * is an XML plist and the other an old-style text plist, so both formats must be read.
 * ProductTarget is a composition that includes ProductSpec. Asking for it is expected to yield the
 * target's own provider file first, then the included domain's file, each paired with its domain.
 */
package com.jetbrains.cidr.xcode.xcspec;

import com.intellij.idea.Launcher;
import com.jetbrains.cidr.xcode.Xcode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class XCSpecProviderManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void composesDomainsFromThePluginsOfTheInstallation() throws Exception {
    File xcode = folder.newFolder("Xcode.app");
    // Core declares a provider of A.xcspec for ProductSpec, a provider without a domain that must
    // add nothing to the result, and the composition of ProductTarget.
    File core = write(xcode, "Core",
                      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                      "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n" +
                      "<plist version=\"1.0\"><dict><key>plug-in</key><dict><key>extensions</key><dict>\n" +
                      "<key>spec</key><dict><key>point</key><string>Xcode.XCSpecProvider</string><key>domain</key><string>ProductSpec</string>\n" +
                      "  <key>file</key><array><dict><key>name</key><string>Specifications/A.xcspec</string></dict></array></dict>\n" +
                      "<key>noDomain</key><dict><key>point</key><string>Xcode.XCSpecProvider</string></dict>\n" +
                      "<key>target</key><dict><key>point</key><string>Xcode.XCSpecDomainComposition</string><key>domain</key><string>ProductTarget</string>\n" +
                      "  <key>include</key><array><dict><key>domain</key><string>ProductSpec</string></dict></array></dict>\n" +
                      "</dict></dict></dict></plist>\n");
    // Ios uses the old-style plist text, with a comment line first, and provides B.xcspec directly
    // to ProductTarget.
    File ios = write(xcode, "Ios",
                     "// old-style\n{ \"plug-in\" = { extensions = { spec = { point = Xcode.XCSpecProvider; domain = ProductTarget;\n" +
                     "  file = ( { name = \"Specifications/B.xcspec\"; }, ); }; }; }; }\n");
    // Set before Launcher.start so the started application sees this folder as the installation;
    // cleared in finally because system properties outlive the test.
    System.setProperty(Xcode.PATH_PROPERTY, xcode.getPath());
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      assertEquals(Arrays.asList(new XCSpecFile(new File(ios, "Specifications/B.xcspec"), "ProductTarget"),
                                 new XCSpecFile(new File(core, "Specifications/A.xcspec"), "ProductSpec")),
                   XCSpecProviderManager.getInstance().getXCSpecFileList("ProductTarget"));
    }
    finally {
      System.clearProperty(Xcode.PATH_PROPERTY);
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  private static File write(File xcode, String plugin, String text) throws Exception {
    // For "Core" this gives Contents/PlugIns/Core.xcplugin/Contents/Resources/Core.xcplugindata;
    // the Resources folder is returned so the expected spec paths resolve against it.
    File resources = new File(xcode, "Contents/PlugIns/" + plugin + ".xcplugin/Contents/Resources");
    resources.mkdirs();
    Files.write(new File(resources, plugin + ".xcplugindata").toPath(), text.getBytes(StandardCharsets.UTF_8));
    return resources;
  }
}
