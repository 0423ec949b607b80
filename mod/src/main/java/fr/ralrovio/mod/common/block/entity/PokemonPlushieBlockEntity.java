/*
 * Holds a plushie's PokemonPlushieData, stores it under the "Pokemon" NBT key and syncs it to
 * clients. setAppearance stores a new value and, on the server only, calls method_8413 with flag
 * 2. method_16887 and method_38235 supply the sync tag and the packet built by toUpdatePacket. On
 * the client, method_11014 compares reachesBeyondBlock before and after each read and asks for a
 * re-render only when it flips. copyToStack writes the appearance and then the component map onto
 * an item.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.plushie.PokemonPlushieData;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * Block entity of the plushie block, holding the Pokémon appearance it shows.
 */
public class PokemonPlushieBlockEntity extends class_2586 {

    /**
     * Starts at DEFAULT rather than null; volatile so that a value written on one thread is seen
     * by threads that read it through getAppearance.
     */
    private volatile PokemonPlushieData appearance = PokemonPlushieData.DEFAULT;

    public PokemonPlushieBlockEntity(class_2338 pos, class_2680 state) {
        super(RalrovioBlockEntities.POKEMON_PLUSHIE, pos, state);
    }

    public PokemonPlushieData getAppearance() {
        return appearance;
    }

    public void setAppearance(PokemonPlushieData appearance) {
        this.appearance = appearance;
        method_5431();
        // field_11863 is null before the entity is placed in a level, and field_9236 false
        // restricts the flag-2 call to the server side.
        if (field_11863 != null && !field_11863.field_9236) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    /** Copies this plushie's appearance and its block entity components onto an item stack. */
    public void copyToStack(class_1799 stack) {
        appearance.applyToStack(stack);
        stack.method_57365(method_57590());
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        // The same "Pokemon" key is read back in method_11014; changing it on one side only loses
        // the appearance on load.
        nbt.method_10566("Pokemon", appearance.toNbt());
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        // The old value is kept before it is overwritten, so the client can tell whether
        // reachesBeyondBlock changed.
        PokemonPlushieData previous = appearance;
        appearance = PokemonPlushieData.fromNbt(nbt.method_10562("Pokemon"));
        if (field_11863 != null && field_11863.field_9236 && previous.reachesBeyondBlock() != appearance.reachesBeyondBlock()) {
            // Re-render on the client when the plushie starts or stops reaching beyond its block.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 8);
        }
    }

    public class_2622 toUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        // The sync tag comes from method_38244, so it carries whatever method_11007 writes,
        // including "Pokemon".
        return method_38244(registryLookup);
    }

    @Override
    public class_2596 method_38235() {
        return toUpdatePacket();
    }
}
