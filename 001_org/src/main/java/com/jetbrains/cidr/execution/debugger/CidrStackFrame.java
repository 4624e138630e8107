package com.jetbrains.cidr.execution.debugger;

import java.util.HashMap;
import java.util.Map;

/**
 * A frame of a stopped thread. It caches what has been learnt about each type while the frame is shown.
 */
public class CidrStackFrame {
  private final long myThreadId;
  private final int myFrameIndex;
  private final Map<String, CachedTypeInfo> myTypeInfos = new HashMap<>();

  public CidrStackFrame(long threadId, int frameIndex) {
    myThreadId = threadId;
    myFrameIndex = frameIndex;
  }

  public long getThreadId() {
    return myThreadId;
  }

  public int getFrameIndex() {
    return myFrameIndex;
  }

  public CachedTypeInfo getTypeInfo(String type) {
    return myTypeInfos.computeIfAbsent(type, t -> new CachedTypeInfo());
  }

  public static class CachedTypeInfo {
    private Boolean myNSCollection;

    /**
     * @return whether values of the type are Objective-C collections, or null while unknown.
     */
    public Boolean isNSCollection() {
      return myNSCollection;
    }

    public void setNSCollection(Boolean isCollection) {
      myNSCollection = isCollection;
    }
  }
}
