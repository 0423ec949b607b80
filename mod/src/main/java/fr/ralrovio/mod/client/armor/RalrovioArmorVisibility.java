/*
 * Decides whether a Ralrovio armor piece is hidden, and flips that state from the client. Two
 * sources are combined: the stack's own hidden flag, and the Accessories mod's per-slot cosmetic
 * render option at index 0. The mod is reached only through reflection in AccessoriesBridge, which
 * is resolved once when the class loads. If the mod is absent or any lookup fails, the bridge
 * reports unavailable. Accessories checks then read as not hidden, and every toggle returns false.
 * Toggling needs a client player and a matching armor stack. It flips the Accessories option when
 * that is what hides the piece; otherwise it flips the stack flag and sends this mod's own
 * payload.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;
import fr.ralrovio.mod.common.packet.client.ArmorVisibilityTogglePayload;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;

final class RalrovioArmorVisibility {

    /**
     * Every lookup and toggle uses the first entry of the slot's Accessories container.
     */
    private static final int ARMOR_SLOT_INDEX = 0;
    /**
     * Resolved once at class initialisation, so the mod check and the reflective lookups run only
     * a single time per game session.
     */
    private static final AccessoriesBridge ACCESSORIES = AccessoriesBridge.create();

    private RalrovioArmorVisibility() {
    }

    /**
     * Reads as hidden only when Accessories explicitly answers false. A null answer, from a
     * missing capability or container or a failed call, leaves the armor visible.
     */
    static boolean isHiddenByAccessories(class_1309 entity, class_1304 equipmentSlot) {
        if (entity == null || equipmentSlot == null || !ACCESSORIES.available()) {
            return false;
        }

        String slotName = accessoriesSlotName(equipmentSlot);
        if (slotName == null) {
            return false;
        }

        Boolean shouldRender = ACCESSORIES.shouldRender(entity, slotName, ARMOR_SLOT_INDEX);
        return shouldRender != null && !shouldRender;
    }

    static boolean isAccessoriesAvailable() {
        return ACCESSORIES.available();
    }

    /**
     * Reads the stack the entity currently wears in that slot, then applies the same two checks as
     * the overload below.
     */
    static boolean isArmorHidden(class_1309 entity, class_1304 equipmentSlot) {
        if (entity == null || equipmentSlot == null) {
            return false;
        }

        class_1799 stack = entity.method_6118(equipmentSlot);
        return isArmorHidden(stack, entity, equipmentSlot);
    }

    /**
     * The stack's own flag is checked even when Accessories is absent. A null entity skips only
     * the Accessories part, because isHiddenByAccessories returns false for it.
     */
    static boolean isArmorHidden(class_1799 stack, class_1309 entity, class_1304 equipmentSlot) {
        if (equipmentSlot == null) {
            return false;
        }

        return RalrovioArmorData.isHidden(stack) || isHiddenByAccessories(entity, equipmentSlot);
    }

    static boolean isRalrovioArmorEquipped(class_1309 entity, class_1304 equipmentSlot) {
        if (entity == null || equipmentSlot == null) {
            return false;
        }

        // True only when the worn stack is Ralrovio armor made for this very slot.
        return isRalrovioArmorStackForSlot(entity.method_6118(equipmentSlot), equipmentSlot);
    }

    /**
     * Acts on the local player's worn stack, and returns false when no player exists, such as
     * outside a world.
     */
    static boolean toggleArmorVisibility(class_1304 equipmentSlot) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }

        return toggleArmorVisibility(equipmentSlot, client.field_1724.method_6118(equipmentSlot));
    }

    /**
     * Flips the Accessories cosmetic toggle when that hides the piece; otherwise flips the stack's
     * hidden flag locally first and then tells the server. If the server cannot receive the
     * payload, the change stays on the client only.
     */
    static boolean toggleArmorVisibility(class_1304 equipmentSlot, class_1799 stack) {
        // Without Accessories nothing is toggled, not even the stack flag.
        if (equipmentSlot == null || !ACCESSORIES.available()) {
            return false;
        }

        // Only the four armor slots have a name, so hands and other slots stop here with false.
        String slotName = accessoriesSlotName(equipmentSlot);
        if (slotName == null) {
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }

        if (!isRalrovioArmorStackForSlot(stack, equipmentSlot)) {
            return false;
        }

        // When both sources hide the piece, this branch wins first. The first toggle re-enables
        // the Accessories option and the piece stays hidden by its flag; a second toggle then
        // clears the flag. The results of the two bridge calls are ignored, so true is returned
        // even if they fail.
        if (isHiddenByAccessories(client.field_1724, equipmentSlot)) {
            ACCESSORIES.toggleLocal(client.field_1724, slotName, ARMOR_SLOT_INDEX);
            ACCESSORIES.sendTogglePacket(slotName, ARMOR_SLOT_INDEX);
            return true;
        }

        // The passed stack is changed in place, so the caller must pass the live stack from the
        // slot for the change to show.
        RalrovioArmorData.toggleHidden(stack);

        // Sent only when the server side has registered the payload channel.
        if (ClientPlayNetworking.canSend(ArmorVisibilityTogglePayload.ID)) {
            ClientPlayNetworking.send(new ArmorVisibilityTogglePayload(slotName));
        }
        return true;
    }

    /**
     * Inverse of the map in RalrovioArmorVisibilityScreen; both must use the same four names.
     */
    private static String accessoriesSlotName(class_1304 equipmentSlot) {
        return switch (equipmentSlot) {
            case field_6169 -> "head";
            case field_6174 -> "chest";
            case field_6172 -> "legs";
            case field_6166 -> "feet";
            default -> null;
        };
    }

    /**
     * True only for a non-empty Ralrovio armor stack whose own armor slot matches the slot asked
     * about, so a piece placed elsewhere is rejected.
     */
    static boolean isRalrovioArmorStackForSlot(class_1799 stack, class_1304 equipmentSlot) {
        return stack != null
                && !stack.method_7960()
                && stack.method_7909() instanceof RalrovioArmorItem armorItem
                && armorItem.getArmorSlot().getEquipmentSlot() == equipmentSlot;
    }

    /**
     * The unavailable instance holds null in every handle. Each operation therefore checks
     * available first, directly or through getContainer, before invoking anything.
     */
    private record AccessoriesBridge(
            boolean available,
            Method getCapability,
            Method getContainers,
            Method shouldRender,
            Method renderOptions,
            Method markChanged,
            Constructor<?> cosmeticToggleConstructor,
            Method sendToServer
    ) {

        /**
         * Any class, method or constructor that cannot be found or linked yields the unavailable
         * bridge instead of an error, so a differing Accessories build simply turns the feature
         * off.
         */
        static AccessoriesBridge create() {
            if (!FabricLoader.getInstance().isModLoaded("accessories")) {
                return unavailable();
            }

            try {
                Class<?> capabilityClass = Class.forName("io.wispforest.accessories.api.AccessoriesCapability");
                Class<?> containerClass = Class.forName("io.wispforest.accessories.api.AccessoriesContainer");
                Class<?> toggleClass = Class.forName("io.wispforest.accessories.networking.server.SyncCosmeticToggle");
                Class<?> networkingClass = Class.forName("io.wispforest.accessories.networking.AccessoriesNetworking");

                return new AccessoriesBridge(
                        true,
                        findStaticMethod(capabilityClass, "get", 1),
                        capabilityClass.getMethod("getContainers"),
                        containerClass.getMethod("shouldRender", int.class),
                        containerClass.getMethod("renderOptions"),
                        containerClass.getMethod("markChanged", boolean.class),
                        toggleClass.getConstructor(Integer.class, String.class, int.class),
                        findStaticMethod(networkingClass, "sendToServer", 1)
                );
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return unavailable();
            }
        }

        static AccessoriesBridge unavailable() {
            return new AccessoriesBridge(false, null, null, null, null, null, null, null);
        }

        /**
         * Follows capability for the entity, then the containers map keyed by slot name, then that
         * container's shouldRender at the index. Any null link, a non-Map, a non-Boolean result or
         * an exception gives null, meaning unknown.
         */
        Boolean shouldRender(class_1309 entity, String slotName, int slotIndex) {
            if (!this.available) {
                return null;
            }

            try {
                Object capability = this.getCapability.invoke(null, entity);
                if (capability == null) {
                    return null;
                }

                Object containers = this.getContainers.invoke(capability);
                if (!(containers instanceof java.util.Map<?, ?> containerMap)) {
                    return null;
                }

                Object container = containerMap.get(slotName);
                if (container == null) {
                    return null;
                }

                Object result = this.shouldRender.invoke(container, slotIndex);
                return result instanceof Boolean value ? value : null;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null;
            }
        }

        /**
         * Flips the render option in place. A stored null or false becomes true, and true becomes
         * false: for example, [null] becomes [true]. An index past the list end, a non-List, or a
         * list that rejects set, which throws and is caught, leaves nothing changed and returns
         * false.
         */
        boolean toggleLocal(class_1309 entity, String slotName, int slotIndex) {
            Object container = getContainer(entity, slotName);
            if (container == null) {
                return false;
            }

            try {
                Object options = this.renderOptions.invoke(container);
                if (!(options instanceof List<?> optionList) || slotIndex >= optionList.size()) {
                    return false;
                }

                @SuppressWarnings("unchecked")
                List<Boolean> mutableOptions = (List<Boolean>) optionList;
                boolean nextValue = !Boolean.TRUE.equals(mutableOptions.get(slotIndex));
                mutableOptions.set(slotIndex, nextValue);
                // Runs only after the list entry has been written.
                this.markChanged.invoke(container, false);
                return true;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return false;
            }
        }

        /**
         * Builds the cosmetic toggle packet for the slot name and index and passes it to the
         * static sendToServer. A failure in either step returns false.
         */
        boolean sendTogglePacket(String slotName, int slotIndex) {
            if (!this.available) {
                return false;
            }

            try {
                Object packet = this.cosmeticToggleConstructor.newInstance(null, slotName, slotIndex);
                this.sendToServer.invoke(null, packet);
                return true;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return false;
            }
        }

        /**
         * Same capability-to-map walk as shouldRender, stopping at the container. It returns null
         * on any missing link or exception.
         */
        private Object getContainer(class_1309 entity, String slotName) {
            if (!this.available || entity == null || slotName == null) {
                return null;
            }

            try {
                Object capability = this.getCapability.invoke(null, entity);
                if (capability == null) {
                    return null;
                }

                Object containers = this.getContainers.invoke(capability);
                if (!(containers instanceof java.util.Map<?, ?> containerMap)) {
                    return null;
                }

                return containerMap.get(slotName);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null;
            }
        }

        /**
         * Searches public methods, inherited ones included, and returns the first static match.
         * With several overloads of the same arity, which one wins depends on the unspecified
         * order of getMethods. When none matches, NoSuchMethodException is thrown, and create
         * turns that into the unavailable bridge.
         */
        private static Method findStaticMethod(Class<?> type, String name, int parameterCount) throws NoSuchMethodException {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name)
                        && method.getParameterCount() == parameterCount
                        && Modifier.isStatic(method.getModifiers())) {
                    return method;
                }
            }
            throw new NoSuchMethodException(type.getName() + "." + name);
        }
    }
}
