/*
 * Holds three process-wide client hooks: a resolver that decides whether a player may pass through
 * a cut-tree position, and two listeners told when a tree root loads or unloads. Other code
 * installs them through the setters. The query and notify methods read the volatile fields, so a
 * new hook is seen by later calls on any thread. Passing null to a setter restores the default,
 * which reports every position as blocked or ignores the event.
 */
package fr.ralrovio.mod.common.cuttree;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Client-side passability lookup for cut trees, plus listeners notified when trees load or unload
 * on the client. Defaults to blocking and to no-op listeners until something is registered.
 */
public final class CutTreePassability {
    @FunctionalInterface
    public interface Resolver {
        boolean isPassable(class_1937 world, class_2338 pos, class_1657 player);
    }

    /**
     * Fallback resolver that answers false for every query, so nothing is passable until a real
     * resolver is set.
     */
    private static final Resolver BLOCKED = (world, pos, player) -> false;
    private static final TreeLoadListener NOOP_LOAD_LISTENER = (world, pos) -> {};
    private static final TreeLoadListener NOOP_UNLOAD_LISTENER = (world, pos) -> {};
    private static volatile Resolver clientResolver = BLOCKED;
    @FunctionalInterface
    public interface TreeLoadListener {
        void onTreeLoaded(class_1937 world, class_2338 rootPos);
    }

    private static volatile TreeLoadListener clientTreeLoadListener = NOOP_LOAD_LISTENER;
    private static volatile TreeLoadListener clientTreeUnloadListener = NOOP_UNLOAD_LISTENER;

    private CutTreePassability() {}

    public static boolean isPassableOnClient(class_1937 world, class_2338 pos, class_1657 player) {
        // Any null argument short-circuits to false before the resolver runs, so resolvers are
        // never called with nulls from here.
        return world != null && pos != null && player != null && clientResolver.isPassable(world, pos, player);
    }

    public static void setClientResolver(Resolver resolver) {
        clientResolver = resolver == null ? BLOCKED : resolver;
    }

    public static void setClientTreeLoadListener(TreeLoadListener listener) {
        clientTreeLoadListener = listener == null ? NOOP_LOAD_LISTENER : listener;
    }

    public static void setClientTreeUnloadListener(TreeLoadListener listener) {
        clientTreeUnloadListener = listener == null ? NOOP_UNLOAD_LISTENER : listener;
    }

    public static void onClientTreeLoaded(class_1937 world, class_2338 rootPos) {
        // Events are forwarded only when the world's field_9236 is true and a root is given; other
        // calls are dropped silently.
        if (world == null || !world.field_9236 || rootPos == null) {
            return;
        }
        clientTreeLoadListener.onTreeLoaded(world, rootPos);
    }

    public static void onClientTreeUnloaded(class_1937 world, class_2338 rootPos) {
        if (world == null || !world.field_9236 || rootPos == null) {
            return;
        }
        // The unload listener uses the same interface as the load listener, so its single method
        // is still named onTreeLoaded.
        clientTreeUnloadListener.onTreeLoaded(world, rootPos);
    }
}
