// Stand-in of the host platform: finds a module's services, creating each on first request. A service
// registered as <moduleService> is made of its implementation class; its constructor is handed the module,
// the project, and the module's or the project's components of its other parameters' types.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleServiceManager {
    private static final Map<Class<?>, Class<?>> ourImplementations = new ConcurrentHashMap<>();

    /** Registers the implementation of a module service (the launcher's reading of <moduleService>). */
    public static void register(Class<?> serviceInterface, Class<?> implementation) {
        ourImplementations.put(serviceInterface, implementation);
    }

    public static <T> T getService(Module module, Class<T> serviceClass) {
        T service = module.getComponent(serviceClass);
        if (service == null && module instanceof ModuleImpl) {
            try {
                service = serviceClass.cast(create(module, ourImplementations.getOrDefault(serviceClass, serviceClass)));
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            ((ModuleImpl) module).registerComponent(serviceClass, service);
        }
        return service;
    }

    /** Made by its constructor with the most parameters that can all be handed. */
    private static Object create(Module module, Class<?> implementation) throws ReflectiveOperationException {
        Constructor<?>[] constructors = implementation.getDeclaredConstructors();
        Arrays.sort(constructors, (a, b) -> b.getParameterCount() - a.getParameterCount());
        for (Constructor<?> constructor : constructors) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length && (i == 0 || args[i - 1] != null); i++) {
                args[i] = types[i].isInstance(module) ? module
                        : types[i].isInstance(module.getProject()) ? module.getProject()
                        : module.getComponent(types[i]) != null ? module.getComponent(types[i]) : module.getProject().getComponent(types[i]);
            }
            if (types.length > 0 && args[types.length - 1] == null) continue;
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        }
        throw new NoSuchMethodException("No constructor of " + implementation.getName() + " can be satisfied");
    }
}
