/*
 * Resolves the Ruby language level of an SDK and stores an explicit choice on it, while the
 * abstract methods, supplied by the registered service implementation, give the level of files and
 * elements and push level changes to projects. getEffectiveLanguageLevel prefers the level kept in
 * the SDK's Ruby additional data and falls back to the level derived from the SDK's version
 * string. setEffectiveLanguageLevel writes that kept level, first creating the data object when
 * the SDK has none.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * Gives the Ruby language level of files and elements, and of SDKs: the level an SDK's data holds when one was
 * chosen, else the level of the interpreter's version.
 */
public abstract class RubyLanguageLevelPusher implements FilePropertyPusher<LanguageLevel> {
  public static final Key<LanguageLevel> KEY = new Key<LanguageLevel>("RUBY_LANGUAGE_LEVEL");

  /**
   * Each call asks the service manager for the registered implementation of this abstract class.
   */
  public static RubyLanguageLevelPusher getInstance() {
    return ServiceManager.getService(RubyLanguageLevelPusher.class);
  }

  @NotNull
  public static LanguageLevel getEffectiveLanguageLevel(@Nullable final Sdk sdk) {
    // With no SDK there is no version to read, so the default level is used.
    if (sdk == null) return LanguageLevel.DEFAULT;
    final SdkAdditionalData data = sdk.getSdkAdditionalData();
    if (data instanceof RubySdkAdditionalData) {
      final LanguageLevel chosen = ((RubySdkAdditionalData)data).getLanguageLevel();
      // A stored, non-null choice wins over the version; a null stored level falls through to the
      // version string.
      if (chosen != null) return chosen;
    }
    return RubySdkUtil.extractLanguageLevelFromVersion(sdk.getVersionString());
  }

  public static void setEffectiveLanguageLevel(@NotNull final Sdk sdk, @Nullable final LanguageLevel level) {
    SdkAdditionalData data = sdk.getSdkAdditionalData();
    // New data can only be attached to a ProjectJdkImpl; other SDKs without data get nothing
    // stored.
    if (data == null && sdk instanceof ProjectJdkImpl) {
      data = new RubySdkAdditionalData(sdk.getHomePath());
      ((ProjectJdkImpl)sdk).setSdkAdditionalData(data);
    }
    // Data of another kind is left alone; a null level clears the choice, so the version decides
    // again.
    if (data instanceof RubySdkAdditionalData) {
      ((RubySdkAdditionalData)data).setLanguageLevel(level);
    }
  }

  public abstract void pushLanguageLevelIfNeeded(@NotNull LanguageLevel oldLanguageLevel,
                                                 @NotNull LanguageLevel newLanguageLevel,
                                                 Project... projects);

  @Nullable
  public abstract LanguageLevel getLanguageLevelByElement(PsiElement element);

  @Nullable
  public abstract LanguageLevel getLanguageLevelByFile(Project project, VirtualFile file);
}
