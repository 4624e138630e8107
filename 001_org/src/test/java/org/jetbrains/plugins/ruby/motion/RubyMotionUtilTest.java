/*
 * Starts one application per folder to compare two Rakefiles. The folder whose Rakefile calls
 * Motion::Project::App.setup must make its only module a RubyMotion module. The folder with just a
 * plain rake task must not.
 */
package org.jetbrains.plugins.ruby.motion;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RubyMotionUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void moduleWhoseRakefileSetsUpAMotionAppIsAMotionModule() throws Exception {
    File motion = folder.newFolder("motion");
    Files.writeString(new File(motion, "Rakefile").toPath(), "Motion::Project::App.setup do |app|\nend\n");
    File plain = folder.newFolder("plain");
    Files.writeString(new File(plain, "Rakefile").toPath(), "task :default\n");
    Launcher motionLauncher = Launcher.start(motion);
    Module motionModule = ModuleManager.getInstance(motionLauncher.getProject()).getModules()[0];
    assertTrue(RubyMotionUtil.getInstance().isRubyMotionModule(motionModule));
    // The first application is disposed before the second starts, so the two launches do not
    // overlap.
    motionLauncher.getApplication().dispose();
    Launcher plainLauncher = Launcher.start(plain);
    assertFalse(RubyMotionUtil.getInstance().isRubyMotionModule(ModuleManager.getInstance(plainLauncher.getProject()).getModules()[0]));
    plainLauncher.getApplication().dispose();
  }
}
