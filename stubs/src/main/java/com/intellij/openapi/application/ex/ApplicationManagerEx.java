// Stand-in of the host platform: the running program, with more of its members.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.lang.reflect.Proxy;

public class ApplicationManagerEx extends ApplicationManager {
    /** The running program, seen as ApplicationEx (whose members are all Application's). */
    public static ApplicationEx getApplicationEx() {
        Application application = ApplicationManager.getApplication();
        if (application instanceof ApplicationEx) return (ApplicationEx) application;
        return (ApplicationEx) Proxy.newProxyInstance(ApplicationEx.class.getClassLoader(), new Class<?>[]{ApplicationEx.class},
                                                      (proxy, method, args) -> method.invoke(application, args));
    }
}
