/*
 * Checks that the "infect_an_assertion" call type is registered and comes from
 * MinitestCallTypeProvider.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight;

import com.intellij.idea.Launcher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertSame;

public class MinitestCallTypeProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void registersTheInfectAnAssertionCallType() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The call type's class is nested in the provider, so its enclosing class shows which
      // provider registered it.
      assertSame(MinitestCallTypeProvider.class,
                 RubyCallTypeRegistry.getInstance().getCallType("infect_an_assertion").getClass().getEnclosingClass());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
