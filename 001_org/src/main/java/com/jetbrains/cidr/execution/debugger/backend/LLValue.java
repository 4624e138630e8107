package com.jetbrains.cidr.execution.debugger.backend;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value as the debugger reports it: its id in the debugger, name (the expression it was read by), type,
 * readable text and, for a pointer, its address and whether it points to an Objective-C object.
 */
public class LLValue {
  private final long myId;
  @NotNull private final String myName;
  @NotNull private final String myType;
  @NotNull private final String myReadableValue;
  @Nullable private final Long myAddress;
  private final boolean myValid;
  private final boolean myObjCObjectPointer;

  public LLValue(long id, @NotNull String name, @NotNull String type, @NotNull String readableValue, @Nullable Long address, boolean valid,
                 boolean objCObjectPointer) {
    myId = id;
    myName = name;
    myType = type;
    myReadableValue = readableValue;
    myAddress = address;
    myValid = valid;
    myObjCObjectPointer = objCObjectPointer;
  }

  public long getId() {
    return myId;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getType() {
    return myType;
  }

  /**
   * The type to render the value by.
   */
  @NotNull
  public String getBestType() {
    return myType;
  }

  @NotNull
  public String getReadableValue() {
    return myReadableValue;
  }

  public boolean isValid() {
    return myValid;
  }

  /**
   * A pointer that is not nil.
   */
  public boolean isValidPointer() {
    return myValid && myAddress != null && myAddress != 0;
  }

  /**
   * A pointer whose type the debugger knows as an Objective-C object's, whatever its class.
   */
  public boolean isObjCObjectPointer() {
    return myObjCObjectPointer;
  }

  /**
   * The address as a hexadecimal literal, "0x0" for a value that is not a pointer.
   */
  @NotNull
  public String getPointer() {
    return "0x" + Long.toHexString(myAddress != null ? myAddress : 0);
  }

  public long intValue() throws DBCannotEvaluateException {
    try {
      return Long.decode(myReadableValue.trim());
    }
    catch (NumberFormatException e) {
      throw new DBCannotEvaluateException("not a number: " + myReadableValue);
    }
  }

  public boolean isTrue() throws DBCannotEvaluateException {
    return intValue() != 0;
  }

  @Override
  public String toString() {
    return "(" + myType + ") " + myName + " = " + myReadableValue;
  }
}
