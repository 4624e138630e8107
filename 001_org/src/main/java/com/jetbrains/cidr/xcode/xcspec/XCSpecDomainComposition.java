package com.jetbrains.cidr.xcode.xcspec;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XCSpecDomainComposition {
  public static final String XCODE_EP_NAME = "Xcode.XCSpecDomainComposition";
  @NotNull
  private String domain;
  @NotNull
  private List<String> includedDomains;

  /**
   * Properties of the domain composition.
   * Example:
   * <dict>
   * <key>domain</key>
   * <string>ProductTarget</string>
   * <key>include</key>
   * <array>
   * <dict>
   * <key>domain</key>
   * <string>...</string>
   * </dict>
   * ...
   * </array>
   * </dict>
   * </p>
   *
   * @param dictionary Object instance of {@link com.jetbrains.cidr.xcode.Dictionary} that stores properties of domain composition.
   *
   * @throws InvalidSpecException If spec structure doesn't have expected forma.
   */
  public XCSpecDomainComposition(@NotNull Dictionary dictionary) throws InvalidSpecException {
    // The "point" key must equal this class's extension point name, so an entry for any other
    // extension point is rejected rather than read as a composition.
    if (!XCODE_EP_NAME.equals(dictionary.getString("point"))) {
      throw new InvalidSpecException("unexpected plist format: " + dictionary);
    }
    // A missing "domain" defaults to "", so an absent key and a blank value both fail the check
    // below.
    domain = dictionary.getString("domain", "");
    if (StringUtil.isEmptyOrSpaces(domain)) {
      throw new InvalidSpecException("unexpected plist format: " + dictionary);
    }
    includedDomains = ContainerUtil.newArrayList();
    // A missing "include" array yields no included domains, which is valid. A single entry without
    // "domain" rejects the whole composition.
    for (Dictionary id : dictionary.getAttributeList("include", Dictionary.class, Collections.<Dictionary>emptyList())) {
      String includedDomain = id.getString("domain");
      if (includedDomain != null) {
        includedDomains.add(includedDomain);
      } else {
        throw new InvalidSpecException("unexpected plist format: " + dictionary);
      }
    }
  }

  /**
   * @return Name of the domain the following domains included to.
   */
  @NotNull
  public String getDomain() {
    return domain;
  }

  /**
   * @return List of domains included to the mentioned domain name.
   */
  @NotNull
  public List<String> getIncludedDomains() {
    return includedDomains;
  }
}
