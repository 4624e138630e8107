/*
 * Starts a Launcher on an empty temporary folder and checks that RubyCallTypeRegistry maps call
 * names to the very call-type constants of the Rails, Mongoid and Sinatra providers. The registry
 * is read only after the launcher has started, and the application is disposed at the end.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.idea.Launcher;
import org.jetbrains.plugins.ruby.mongoid.MongoidCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.sinatra.SinatraCallTypeProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RailsCallTypeProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void callsOfRailsMongoidAndSinatraAreKnownByName() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    RubyCallTypeRegistry registry = RubyCallTypeRegistry.getInstance();
    assertSame(RailsCallTypeProvider.HAS_MANY_CALL, registry.getCallType("has_many"));
    // The name scope maps to NAMED_SCOPE3_CALL; for belongs_to only the need for evaluated
    // arguments is checked, not the constant.
    assertSame(RailsCallTypeProvider.NAMED_SCOPE3_CALL, registry.getCallType("scope"));
    assertTrue(registry.getCallType("belongs_to").isNeedEvaluatedArguments());
    assertSame(MongoidCallTypeProvider.EMBEDS_MANY, registry.getCallType("embeds_many"));
    assertSame(SinatraCallTypeProvider.TEMPLATE, registry.getCallType("template"));
    launcher.getApplication().dispose();
  }
}
