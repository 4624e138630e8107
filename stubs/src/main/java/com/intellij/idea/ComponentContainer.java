// Stand-in of the host platform: the registry of an application's or a project's components and services.
// It creates each registered class once, handing its constructor the container's owner (application or
// project) and other registered components, as the host's container does.
package com.intellij.idea;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.components.ComponentManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.*;

public class ComponentContainer {
    private final ComponentContainer myParent;
    private final Object myOwner;
    private final Map<Class<?>, Class<?>> myRegistered = new LinkedHashMap<>();
    private final Map<Class<?>, Object> myInstances = new LinkedHashMap<>();
    // the classes each thread is creating: another thread may ask for the same class meanwhile, which is no cycle
    private final ThreadLocal<Set<Class<?>>> myCreating = ThreadLocal.withInitial(HashSet::new);

    public ComponentContainer(ComponentContainer parent, Object owner) {
        myParent = parent;
        myOwner = owner;
    }

    public void register(Class<?> key, Class<?> implementation) {
        myRegistered.put(key, implementation);
        myRegistered.putIfAbsent(implementation, implementation);
    }

    public void registerInstance(Class<?> key, Object instance) {
        myInstances.put(key, instance);
    }

    public boolean isRegistered(Class<?> key) {
        return myRegistered.containsKey(key) || myInstances.containsKey(key);
    }

    public <T> T getComponent(Class<T> key) {
        Object instance = myInstances.get(key);
        if (instance == null && myRegistered.containsKey(key)) {
            Class<?> implementation = myRegistered.get(key);
            instance = myInstances.get(implementation);
            if (instance == null) {
                instance = create(implementation);
                myInstances.put(implementation, instance);
            }
            myInstances.put(key, instance);
        }
        if (instance == null) {
            for (Object candidate : new ArrayList<>(myInstances.values())) {
                if (key.isInstance(candidate)) return key.cast(candidate);
            }
        }
        if (instance == null && myParent != null) return myParent.getComponent(key);
        return key.cast(instance);
    }

    /** Creates a class, handing its constructor what this container holds; the class is not registered. */
    public Object create(Class<?> aClass) {
        if (!myCreating.get().add(aClass)) throw new IllegalStateException("Cyclic dependency while creating " + aClass.getName());
        try {
            Constructor<?>[] constructors = aClass.getDeclaredConstructors();
            Arrays.sort(constructors, (a, b) -> b.getParameterCount() - a.getParameterCount());
            for (Constructor<?> constructor : constructors) {
                Object[] args = resolve(constructor.getParameterTypes());
                if (args == null) continue;
                constructor.setAccessible(true);
                Object instance = constructor.newInstance(args);
                StateStore.load(instance, myOwner);
                if (instance instanceof BaseComponent) ((BaseComponent) instance).initComponent();
                return instance;
            }
            throw new IllegalStateException("No constructor of " + aClass.getName() + " can be satisfied");
        }
        catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + aClass.getName(), e.getCause());
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + aClass.getName(), e);
        }
        finally {
            myCreating.get().remove(aClass);
        }
    }

    private Object[] resolve(Class<?>[] types) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = resolve(types[i]);
            if (args[i] == null) return null;
        }
        return args;
    }

    private Object resolve(Class<?> type) {
        for (ComponentContainer c = this; c != null; c = c.myParent) {
            if (type.isInstance(c.myOwner)) return c.myOwner;
        }
        for (ComponentContainer c = this; c != null; c = c.myParent) {
            if (c.isRegistered(type)) return c.getComponent(type);
        }
        return null;
    }

    public Collection<Object> getInstances() {
        return new ArrayList<>(new LinkedHashSet<>(myInstances.values()));
    }

    public void dispose() {
        List<Object> instances = new ArrayList<>(getInstances());
        Collections.reverse(instances);
        for (Object instance : instances) {
            if (instance instanceof ComponentManager) continue;
            StateStore.save(instance, myOwner);
            if (instance instanceof BaseComponent) ((BaseComponent) instance).disposeComponent();
            if (instance instanceof Disposable) ((Disposable) instance).dispose();
        }
        myInstances.clear();
    }
}
