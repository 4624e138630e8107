package com.jetbrains.cidr.xcode;

/**
 * A spec or property list that doesn't have the expected structure.
 */
public class InvalidSpecException extends Exception {
  public InvalidSpecException(String message) {
    super(message);
  }
}
