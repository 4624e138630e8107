package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.LocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.rvm.RvmSettings;

/**
 * What a Ruby SDK keeps besides its name, home and version: its interpreter, the roots of its installed gems,
 * its RVM gemset and the language level chosen for it. This one describes an interpreter on this machine;
 * remote interpreters extend it.
 */
public class RubySdkAdditionalData implements SdkAdditionalData, Cloneable {
  @NonNls private static final String GEMS_ROOTS = "GEMS_ROOTS";
  @NonNls private static final String GEMS_ROOT = "GEMS_ROOT";
  @NonNls private static final String URL = "URL";
  @NonNls private static final String RVM_GEMSET = "RVM_GEMSET";
  @NonNls private static final String RVM_SDK = "RVM_SDK";
  @NonNls private static final String LANGUAGE_LEVEL = "LANGUAGE_LEVEL";
  @NonNls private static final String GEMS_BIN_FOLDER = "GEMS_BIN_FOLDER";
  @NonNls private static final String IGNORE_GLOBAL_GEMSET = "IGNORE_GLOBAL_GEMSET";
  /**
   * An RVM interpreter lies at RVM_HOME/rubies/NAME/bin/ruby.
   */
  @NonNls private static final String RVM_RUBIES = "/rubies/";

  private String myInterpreterPath;
  private List<String> myGemsRootUrls = new ArrayList<String>();
  private String myRvmGemsetName;
  private boolean myRvmSdk;
  private LanguageLevel myLanguageLevel;
  private String myGemsBinFolder;
  private boolean myGlobalGemsetIgnored;

  public RubySdkAdditionalData() {
  }

  public RubySdkAdditionalData(@Nullable final String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  @Nullable
  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  public void setInterpreterPath(@Nullable final String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  /**
   * The interpreter to run for the SDK: the one set here, else the SDK's home, which a local SDK's is.
   */
  @NotNull
  public String getInterpreterPath(@NotNull final Sdk sdk) {
    final String path = myInterpreterPath != null ? myInterpreterPath : sdk.getHomePath();
    if (path == null) throw new IllegalArgumentException("No interpreter for sdk - " + sdk);
    return path;
  }

  /**
   * URLs of the folders the SDK's gems are installed in.
   */
  @NotNull
  public List<String> getGemsRootUrls() {
    return new ArrayList<String>(myGemsRootUrls);
  }

  public void setGemsRootUrls(@NotNull final List<String> gemsRootUrls) {
    myGemsRootUrls = new ArrayList<String>(gemsRootUrls);
  }

  @Nullable
  public String getRVMGemsetName() {
    return myRvmGemsetName;
  }

  public void setRVMGemsetName(@Nullable final String gemsetName) {
    myRvmGemsetName = gemsetName;
  }

  public boolean isRVMSdk() {
    return myRvmSdk;
  }

  public void setRVMSdk(final boolean rvmSdk) {
    myRvmSdk = rvmSdk;
  }

  /**
   * The language level chosen for the SDK; null when none was, so the interpreter's version decides.
   */
  @Nullable
  public LanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }

  public void setLanguageLevel(@Nullable final LanguageLevel languageLevel) {
    myLanguageLevel = languageLevel;
  }

  /**
   * What runs the SDK's programs for the module.
   */
  @NotNull
  public Runner getRunner(@Nullable final Module module) {
    return LocalRunner.getRunner(module);
  }

  @NotNull
  public RubySdkSystemAccessor getSdkSystemAccessor() {
    return LocalRubySdkSystemAccessor.getInstance();
  }

  /**
   * An interpreter of RVM's rubies folder, with RVM's folder above it.
   */
  @NotNull
  public RvmSettings getRvmSettings() {
    final String interpreterPath = myInterpreterPath != null ? FileUtil.toSystemIndependentName(myInterpreterPath) : null;
    final int rubies = interpreterPath != null ? interpreterPath.lastIndexOf(RVM_RUBIES) : -1;
    return new RvmSettings() {
      @Override
      public boolean isRvmSupportEnabled() {
        return myRvmSdk || rubies > 0;
      }

      @Nullable
      @Override
      public String getRvmHomePath() {
        return rubies > 0 ? interpreterPath.substring(0, rubies) : null;
      }
    };
  }

  /**
   * Names the connection to the interpreter's machine; null for this machine.
   */
  @Nullable
  public String getConnectionCredentialId() {
    return null;
  }

  /**
   * The folder of the interpreter's executables.
   */
  @Nullable
  protected String getBinPath(@NotNull final String interpreterPath) {
    final File parent = new File(interpreterPath).getParentFile();
    return parent != null ? FileUtil.toSystemIndependentName(parent.getPath()) : null;
  }

  /**
   * The folder where the gems' executables are installed, when one was chosen for the SDK; else null.
   */
  @Nullable
  public String getGemsBinFolder() {
    return myGemsBinFolder;
  }

  public void setGemsBinFolder(@Nullable final String gemsBinFolder) {
    myGemsBinFolder = gemsBinFolder;
  }

  /**
   * The folder of the SDK's executables (its interpreter's, where its gems' executables are installed too).
   */
  @Nullable
  public String getBinPath(@NotNull final Sdk sdk) {
    return getBinPath(getInterpreterPath(sdk));
  }

  public void save(@NotNull final Element rootElement) {
    final Element roots = new Element(GEMS_ROOTS);
    for (String url : myGemsRootUrls) {
      roots.addContent(new Element(GEMS_ROOT).setAttribute(URL, url));
    }
    rootElement.addContent(roots);
    if (myRvmGemsetName != null) rootElement.setAttribute(RVM_GEMSET, myRvmGemsetName);
    rootElement.setAttribute(RVM_SDK, String.valueOf(myRvmSdk));
    if (myLanguageLevel != null) rootElement.setAttribute(LANGUAGE_LEVEL, myLanguageLevel.name());
    if (myGemsBinFolder != null) rootElement.setAttribute(GEMS_BIN_FOLDER, myGemsBinFolder);
    if (myGlobalGemsetIgnored) rootElement.setAttribute(IGNORE_GLOBAL_GEMSET, "true");
  }

  /**
   * Reads into the data what save wrote in the element; without an element only the interpreter is set.
   */
  protected static void load(@NotNull final RubySdkAdditionalData data, @Nullable final String interpreterPath,
                             @Nullable final Sdk sdk, @Nullable final Element rootElement) {
    data.setInterpreterPath(interpreterPath != null ? interpreterPath : sdk != null ? sdk.getHomePath() : null);
    if (rootElement == null) return;
    final List<String> urls = new ArrayList<String>();
    final Element roots = rootElement.getChild(GEMS_ROOTS);
    if (roots != null) {
      for (Object root : roots.getChildren(GEMS_ROOT)) {
        urls.add(((Element)root).getAttributeValue(URL));
      }
    }
    data.setGemsRootUrls(urls);
    data.setRVMGemsetName(rootElement.getAttributeValue(RVM_GEMSET));
    data.setRVMSdk(Boolean.parseBoolean(rootElement.getAttributeValue(RVM_SDK)));
    final String level = rootElement.getAttributeValue(LANGUAGE_LEVEL);
    LanguageLevel languageLevel = null;
    if (level != null) {
      try {
        languageLevel = LanguageLevel.valueOf(level);
      }
      catch (IllegalArgumentException e) {
        languageLevel = null;
      }
    }
    data.setLanguageLevel(languageLevel);
    data.setGemsBinFolder(rootElement.getAttributeValue(GEMS_BIN_FOLDER));
    data.setGlobalGemsetIgnored(Boolean.parseBoolean(rootElement.getAttributeValue(IGNORE_GLOBAL_GEMSET)));
  }

  /**
   * The data of a local interpreter, as save wrote it.
   */
  @NotNull
  public static RubySdkAdditionalData loadLocal(@Nullable final String interpreterPath, @Nullable final Sdk sdk,
                                                @Nullable final Element rootElement) {
    final RubySdkAdditionalData data = new RubySdkAdditionalData();
    load(data, interpreterPath, sdk, rootElement);
    return data;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    final RubySdkAdditionalData copy = (RubySdkAdditionalData)super.clone();
    copy.myGemsRootUrls = new ArrayList<String>(myGemsRootUrls);
    return copy;
  }

  /**
   * Whether the gems of RVM's global gemset are left out of the SDK's gems.
   */
  public boolean isGlobalGemsetIgnored() {
    return myGlobalGemsetIgnored;
  }

  public void setGlobalGemsetIgnored(final boolean globalGemsetIgnored) {
    myGlobalGemsetIgnored = globalGemsetIgnored;
  }
}
