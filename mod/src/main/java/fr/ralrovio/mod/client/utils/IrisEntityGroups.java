/*
 * Callers wrap a model's draws in begin and end, handing end the value begin returned. begin
 * resolves the interface's start and end methods once per consumer class, invokes the start method
 * and reports its result. end invokes the end method only when that result was true. Any
 * reflective failure falls back to ungrouped drawing with one logged warning.
 */
package fr.ralrovio.mod.client.utils;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_4597;

import org.slf4j.LoggerFactory;

/**
 * Opens and closes a draw group on consumers that implement Iris's Groupable
 * interface, found by reflection, so a model's draws are batched together.
 * Consumers without that interface are left untouched.
 */
public final class IrisEntityGroups {
    private static final String GROUPABLE = "net.irisshaders.batchedentityrendering.impl.Groupable";
    private static final Method[] NONE = new Method[0];
    private static final AtomicBoolean WARNED = new AtomicBoolean();
    /**
     * Cached per class. NONE marks a class without the interface or its methods, so later calls
     * skip reflection entirely.
     */
    private static final ClassValue<Method[]> METHODS = new ClassValue<>() {
        @Override
        protected Method[] computeValue(Class<?> type) {
            Class<?> groupable = find(type);
            if (groupable == null) return NONE;
            try {
                // Index 0 starts a group and index 1 ends it, and begin and end rely on this
                // order.
                return new Method[]{groupable.getMethod("maybeStartGroup"), groupable.getMethod("endGroup")};
            } catch (NoSuchMethodException | RuntimeException failure) {
                warn(failure);
                return NONE;
            }
        }
    };

    private IrisEntityGroups() {
    }

    public static boolean begin(class_4597 consumers) {
        Method[] methods = consumers == null ? NONE : METHODS.get(consumers.getClass());
        if (methods.length == 0) return false;
        try {
            return (Boolean) methods[0].invoke(consumers);
        } catch (ReflectiveOperationException | RuntimeException failure) {
            warn(failure);
            return false;
        }
    }

    public static void end(class_4597 consumers, boolean opened) {
        // A false flag covers null and non-groupable consumers, so the index below is reached only
        // for a class that begin found methods for.
        if (!opened) return;
        try {
            METHODS.get(consumers.getClass())[1].invoke(consumers);
        } catch (ReflectiveOperationException | RuntimeException failure) {
            warn(failure);
        }
    }

    private static Class<?> find(Class<?> type) {
        // Matches by name across superclasses and, depth-first, their superinterfaces, so an
        // interface inherited indirectly is found too.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            for (Class<?> implemented : c.getInterfaces()) {
                if (implemented.getName().equals(GROUPABLE)) return implemented;
                Class<?> deeper = find(implemented);
                if (deeper != null) return deeper;
            }
        return null;
    }

    private static void warn(Throwable failure) {
        // compareAndSet lets only the first failure, on any thread, reach the log.
        if (WARNED.compareAndSet(false, true))
            LoggerFactory.getLogger(IrisEntityGroups.class)
                    .warn("Unable to group a model's draws for Iris; its layers may be hidden", failure);
    }
}
