package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A gem: its name and version and where it comes from. An installed gem has its folder (holding lib/); a
 * remote one only the url of its source; a gem from git or from a path (as a Gemfile may name it) has that
 * url or path, and a git gem the ref it is pinned to.
 */
public class GemInfo {
  @NonNls private static final String LIB_FOLDER = "lib";

  private final String myName;
  private final String myVersion;
  @Nullable private final VirtualFile myFile;
  @Nullable private final String myUrl;
  private final boolean myGit;
  @Nullable private final String myRef;
  private final boolean myFromPath;
  @NotNull private final GemDependency[] myDependencies;

  /**
   * An installed gem in its folder.
   */
  public GemInfo(@NotNull final String name, @NotNull final String version, @Nullable final VirtualFile file) {
    this(name, version, file, null, false, null, false);
  }

  public GemInfo(@NotNull final String name, @NotNull final String version, @Nullable final VirtualFile file,
                 @Nullable final String url, final boolean git, @Nullable final String ref, final boolean fromPath) {
    this(name, version, file, url, git, ref, fromPath, new GemDependency[0]);
  }

  public GemInfo(@NotNull final String name, @NotNull final String version, @Nullable final VirtualFile file,
                 @Nullable final String url, final boolean git, @Nullable final String ref, final boolean fromPath,
                 @NotNull final GemDependency[] dependencies) {
    myDependencies = dependencies;
    myName = name;
    myVersion = version;
    myFile = file;
    myUrl = url;
    myGit = git;
    myRef = ref;
    myFromPath = fromPath;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getVersion() {
    return myVersion;
  }

  /**
   * The gem's folder, null for a gem that is not installed.
   */
  @Nullable
  public VirtualFile getFile() {
    return myFile;
  }

  /**
   * The gem's lib folder, if it is installed and has one.
   */
  @Nullable
  public VirtualFile getLibFolder() {
    return myFile != null ? myFile.findChild(LIB_FOLDER) : null;
  }

  /**
   * Where the gem is: the source it can be installed from, else the URL of its folder.
   */
  @Nullable
  public String getUrl() {
    return myUrl != null ? myUrl : myFile != null ? myFile.getUrl() : null;
  }

  /**
   * A gem known only from a source it can be installed from.
   */
  public boolean isRemote() {
    return myFile == null && myUrl != null;
  }

  /**
   * An installed gem whose folder is still there.
   */
  public boolean isValid() {
    return myFile != null && myFile.isValid();
  }

  public boolean isGit() {
    return myGit;
  }

  @Nullable
  public String getRef() {
    return myRef;
  }

  public boolean isFromPath() {
    return myFromPath;
  }

  /**
   * The gems this gem needs at run time.
   */
  @NotNull
  public GemDependency[] getDependencies() {
    return myDependencies;
  }

  @Override
  public String toString() {
    return myName + " (" + myVersion + ")";
  }

  /**
   * The gem as a requirement on exactly its version.
   */
  @NotNull
  public GemDependency asDependency() {
    return GemDependency.exact(this);
  }

  /**
   * The released version of the gem; null for one taken from git or a path, whose code is not a release.
   */
  @Nullable
  public String getRealVersion() {
    return myGit || myFromPath ? null : myVersion;
  }

  /*
   * Gems are attached to modules as libraries named "NAME (vVERSION, SDK_NAME) [gem]", gems from a path
   * as "NAME (vVERSION) [path gem]".
   */
  @NonNls private static final String GEM_LIBRARY_SUFFIX = ") [gem]";
  @NonNls private static final String PATH_GEM_LIBRARY_SUFFIX = ") [path gem]";

  /**
   * Whether the library is a gem of an SDK.
   */
  public static boolean isGemLibrary(@Nullable final String libraryName) {
    return libraryName != null && libraryName.endsWith(GEM_LIBRARY_SUFFIX) && libraryName.contains(", ");
  }

  /**
   * Whether the library is a gem from a path.
   */
  public static boolean isPathGemLibrary(@Nullable final String libraryName) {
    return libraryName != null && libraryName.endsWith(PATH_GEM_LIBRARY_SUFFIX);
  }

  /**
   * The name of the SDK whose gem the library is; null for a library that is not such a gem.
   */
  @Nullable
  public static String getSdkName(@Nullable final String libraryName) {
    if (!isGemLibrary(libraryName)) return null;
    return libraryName.substring(libraryName.lastIndexOf(", ") + 2, libraryName.length() - GEM_LIBRARY_SUFFIX.length());
  }

  @Nullable private com.intellij.openapi.projectRoots.Sdk mySdk;

  /**
   * The SDK the gem was listed for, when the list said so.
   */
  @Nullable
  public com.intellij.openapi.projectRoots.Sdk getSdk() {
    return mySdk;
  }

  void setSdk(@Nullable final com.intellij.openapi.projectRoots.Sdk sdk) {
    mySdk = sdk;
  }
}
