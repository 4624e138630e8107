// Stand-in of the host platform: which modal dialogs a queued runnable may run under.
package com.intellij.openapi.application;

public class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState();

    public static ModalityState defaultModalityState() {
        return NON_MODAL;
    }

    public static ModalityState any() {
        return NON_MODAL;
    }

    public static ModalityState current() {
        return NON_MODAL;
    }

    public static ModalityState stateForComponent(java.awt.Component component) {
        return NON_MODAL;
    }
}
