// Stand-in of the host platform's coverage data: a line's hits and status (0 none, 1 partly, 2 fully covered).
package com.intellij.rt.coverage.data;

public class LineData {
    private final int myLineNumber;
    private final String myMethodSignature;
    private int myHits;
    private byte myStatus;

    public LineData(int line, String methodSignature) {
        myLineNumber = line;
        myMethodSignature = methodSignature;
    }

    public int getLineNumber() {
        return myLineNumber;
    }

    public String getMethodSignature() {
        return myMethodSignature;
    }

    public int getHits() {
        return myHits;
    }

    public void setHits(int hits) {
        myHits = hits;
    }

    public int getStatus() {
        return myStatus;
    }

    public void setStatus(byte status) {
        myStatus = status;
    }
}
