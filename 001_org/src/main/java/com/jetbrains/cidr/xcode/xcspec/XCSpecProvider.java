package com.jetbrains.cidr.xcode.xcspec;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XCSpecProvider {
  public static final String XCODE_EP_NAME = "Xcode.XCSpecProvider";
  @NotNull
  private String domain;
  @NotNull
  private List<String> files;

  /**
   * Properties of the spec provider.
   * Example:
   * <dict>
   * <key>domain</key>
   * <string>ProductSpec</string>
   * <key>file</key>
   * <array>
   * <dict>
   * <key>name</key>
   * <string>Specifications/Error Codes.xcspech</string>
   * </dict>
   * ...
   * </array>
   * </dict>
   *
   * @param dictionary Object instance of {@link com.jetbrains.cidr.xcode.Dictionary} that stores properties of specs.
   * @param pluginPath Path to spec provider plugin folder.
   *
   * @throws InvalidSpecException If spec structure doesn't have expected forma.
   */
  public XCSpecProvider(@NotNull Dictionary dictionary,
                        @NotNull String pluginPath) throws InvalidSpecException {

    // Only entries whose "point" is this class's extension point are accepted. Anything else
    // throws.
    if (!XCODE_EP_NAME.equals(dictionary.getString("point"))) {
      throw new InvalidSpecException("unexpected plist format: " + dictionary);
    }
    // A missing "domain" defaults to "", so absent and blank values are rejected alike.
    domain = dictionary.getString("domain", "");
    if (StringUtil.isEmptyOrSpaces(domain)) {
      throw new InvalidSpecException("unexpected plist format: " + dictionary);
    }
    files = ContainerUtil.newArrayList();
    // A missing "file" array gives a provider with no files. One entry without "name" rejects the
    // whole provider.
    for (Dictionary id : dictionary.getAttributeList("file", Dictionary.class, Collections.<Dictionary>emptyList())) {
      String path = id.getString("name");
      if (path != null) {
        // The name is joined with "/" and is not normalized. For example, "/P/Resources" and
        // "Specifications/Error Codes.xcspech" give "/P/Resources/Specifications/Error
        // Codes.xcspech".
        files.add(pluginPath + "/" + path);
      } else {
        throw new InvalidSpecException("unexpected plist format: " + dictionary);
      }
    }
  }

  /**
   * @return Name of the domain spec file data related to.
   */
  @NotNull
  public String getDomain() {
    return domain;
  }

  /**
   * @return List of files for current domain.
   */
  @NotNull
  public List<String> getFiles() {
    return files;
  }
}
