// Stand-in of the host platform: finds a module's services, creating each on first request.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;

public class ModuleServiceManager {
    public static <T> T getService(Module module, Class<T> serviceClass) {
        T service = module.getComponent(serviceClass);
        if (service == null && module instanceof ModuleImpl) {
            try {
                service = hasModuleConstructor(serviceClass) ? serviceClass.getDeclaredConstructor(Module.class).newInstance(module)
                                                             : serviceClass.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            ((ModuleImpl) module).registerComponent(serviceClass, service);
        }
        return service;
    }

    /** Whether the service is made for its module (takes it in its constructor). */
    private static boolean hasModuleConstructor(Class<?> serviceClass) {
        try {
            serviceClass.getDeclaredConstructor(Module.class);
            return true;
        }
        catch (NoSuchMethodException e) {
            return false;
        }
    }
}
