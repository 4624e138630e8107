// Stand-in of the host platform: how index updates caused by some work may start.
package com.intellij.openapi.project;

public enum DumbModePermission {
    MAY_START_MODAL,
    MAY_START_BACKGROUND
}
