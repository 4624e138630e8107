/*
 * Checks how a Ruby SDK's language level is chosen. The version string decides by default, so
 * 1.9.3 counts as Ruby 1.9 with the rubystubs193 stubs, and 2.1.5 gives RUBY21. A level set on the
 * SDK overrides the version and survives a save and load of the SDK data. A null SDK gets DEFAULT.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.junit.Test;

import static org.junit.Assert.*;

public class RubySdkUtilTest {
  @Test
  public void chosenLanguageLevelIsKeptInTheSdkDataElseTheVersionDecides() {
    ProjectJdkImpl sdk = new ProjectJdkImpl("ruby-1.9.3", new RubySdkType(), "/usr/bin/ruby", "ver.1.9.3p0 ( revision 33570)");
    assertTrue(RubySdkUtil.isRuby19(sdk));
    assertEquals("rubystubs193", RubySdkUtil.getStubsFolder(sdk));

    // The set level outweighs the 1.9.3 version string, so the SDK now counts as 1.8.
    RubyLanguageLevelPusher.setEffectiveLanguageLevel(sdk, LanguageLevel.RUBY18);
    assertTrue(RubySdkUtil.isRuby18(sdk));
    Element element = new Element("data");
    ((RubySdkAdditionalData)sdk.getSdkAdditionalData()).save(element);
    ProjectJdkImpl read = new ProjectJdkImpl("ruby-1.9.3", new RubySdkType(), "/usr/bin/ruby", "ver.1.9.3p0 ( revision 33570)");
    // The copy has the same 1.9.3 version, so RUBY18 can only have come from the loaded data.
    read.setSdkAdditionalData(RubySdkAdditionalData.loadLocal(null, read, element));
    assertEquals(LanguageLevel.RUBY18, RubyLanguageLevelPusher.getEffectiveLanguageLevel(read));

    assertEquals(LanguageLevel.RUBY21, RubyLanguageLevelPusher.getEffectiveLanguageLevel(
      new ProjectJdkImpl("ruby-2.1", new RubySdkType(), "/usr/bin/ruby", "ver.2.1.5p273 ( revision 48729)")));
    assertEquals(LanguageLevel.DEFAULT, RubyLanguageLevelPusher.getEffectiveLanguageLevel(null));
  }
}
