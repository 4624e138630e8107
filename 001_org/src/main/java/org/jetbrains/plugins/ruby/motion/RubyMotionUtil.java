package org.jetbrains.plugins.ruby.motion;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RubyMotion support: where RubyMotion is installed, which modules are RubyMotion projects (their Rakefile sets up a
 * Motion::Project::App) and the naming rules of such projects, which follow Objective-C's camel case.
 */
public class RubyMotionUtil {
  private static final String RUBY_MOTION_PATH = "/Library/RubyMotion";
  private static final String RAKEFILE = "Rakefile";
  private static final String MOTION_APP = "Motion::Project::App";
  private static final Pattern VERSION_PATTERN = Pattern.compile("Version\\s*=\\s*['\"]([^'\"]+)['\"]");

  public static RubyMotionUtil getInstance() {
    return ServiceManager.getService(RubyMotionUtil.class);
  }

  @NotNull
  public String getRubyMotionPath() {
    return RUBY_MOTION_PATH;
  }

  public boolean rubyMotionPresent() {
    return new File(getRubyMotionPath()).isDirectory();
  }

  /**
   * True when a content root of the module holds a Rakefile that sets up a RubyMotion application.
   */
  public boolean isRubyMotionModule(@Nullable final Module module) {
    if (module == null) return false;
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      final VirtualFile rakefile = root.findChild(RAKEFILE);
      if (rakefile == null || rakefile.isDirectory()) continue;
      try {
        if (VfsUtilCore.loadText(rakefile).contains(MOTION_APP)) return true;
      }
      catch (IOException ignored) {
      }
    }
    return false;
  }

  public boolean hasRubyMotionSupport(@Nullable final Module module) {
    return rubyMotionPresent() && isRubyMotionModule(module);
  }

  /**
   * MacRuby syntax (selector-style named arguments) is allowed in the files of RubyMotion modules.
   */
  public boolean hasMacRubySupport(@Nullable final PsiElement element) {
    return element != null && hasRubyMotionSupport(ModuleUtilCore.findModuleForPsiElement(element));
  }

  /**
   * The version of the installed RubyMotion, from its lib/motion/version.rb; null when the module is no RubyMotion
   * project or the version can't be read.
   */
  @Nullable
  public String getSdkVersion(@Nullable final Module module) {
    if (!hasRubyMotionSupport(module)) return null;
    try {
      final Matcher matcher = VERSION_PATTERN.matcher(FileUtil.loadFile(new File(getRubyMotionPath(), "lib/motion/version.rb")));
      return matcher.find() ? matcher.group(1) : null;
    }
    catch (IOException e) {
      return null;
    }
  }

  @NotNull
  public String getRubyMotionIdentifierRegex() {
    return "[a-z_][A-Za-z0-9_]*[!?=]?";
  }

  @NotNull
  public String getRubyMotionConstantRegex() {
    return "[A-Z][A-Za-z0-9_]*";
  }
}
