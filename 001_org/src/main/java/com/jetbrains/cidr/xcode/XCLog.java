/*
 * Holds the shared logger of the Xcode support code, under the category #com.jetbrains.cidr.xcode.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.openapi.diagnostic.Logger;

public class XCLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.xcode");
}
